/*
 * A load target that also exposes the view it draws into.
 */
package image.target

import android.view.View

internal interface ViewTarget<T : View> : Target2 {
    fun getView(): T
}
