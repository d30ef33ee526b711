/*
 * Callbacks for a load's start, failure and success; only success requires a non-null drawable.
 */
package image.target

import android.graphics.drawable.Drawable

internal interface Target2 {
    fun onStart(drawable: Drawable?)

    fun onError(drawable: Drawable?)

    fun onSuccess(drawable: Drawable)
}
