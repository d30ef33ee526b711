/*
 * Makes Back on a dialog dismiss it and finish the activity, while other keys pass through
 * unhandled.
 */
package splash

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent

/** Back on the notice closes the screen. */
class CrashKeyListener(private val activity: Activity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release acts, and the key-down returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            dialog.dismiss()
            activity.finish()
            return true
        }
        return false
    }
}
