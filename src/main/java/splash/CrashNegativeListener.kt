package splash

import android.app.Activity
import android.content.DialogInterface
import app.util4.sendFeedbackEmailWithDefaults

/** "Feedback": writes a report e-mail about the broken install, then closes. */
class CrashNegativeListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        sendFeedbackEmailWithDefaults(activity, "", 0)
        dialog.dismiss()
        activity.finish()
    }
}
