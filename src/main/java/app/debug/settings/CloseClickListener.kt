package app.debug.settings

import android.app.Activity
import android.view.View

/**
 * Close button of the ad-provider debug screen: finishes the screen the button belongs to.
 */
class CloseClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as? Activity)?.finish()
    }
}
