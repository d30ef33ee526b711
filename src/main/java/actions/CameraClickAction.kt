package actions

import android.view.View
import app.melbeno.sync.HomeFragment

/** Click on the home camera button; [kind] 9 is the only case the home screen wires. */
class CameraClickAction(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        val fragment = target as HomeFragment
        // Ends the camera intro (clears pb_icci) and starts a new document in the camera, then the
        // first-time prompt may follow.
        fragment.onIntroDismissed()
        fragment.showFirstTimePrompt()
    }
}
