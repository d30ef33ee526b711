/*
 * Makes each ImageView added to a watched ViewGroup adjust its bounds to keep its image's aspect
 * ratio; removals are ignored.
 */
package ads.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImageChildListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View, child: View) {
        if (child is ImageView) {
            child.setAdjustViewBounds(true)
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {
    }
}
