/*
 * getChildAt returns null outside 0 until childCount; this turns that null into an exception
 * naming the index and size.
 */
package app.view

import android.view.View
import android.widget.RelativeLayout

public fun RelativeLayout.getChildOrThrow(index: Int): View = getChildAt(index)
    ?: throw IndexOutOfBoundsException("Index: $index, Size: ${childCount}")
