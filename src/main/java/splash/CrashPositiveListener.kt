/*
 * Opens this app's store page, trying the market: scheme first and the web address when no app
 * handles that. It then dismisses the dialog and finishes the activity.
 */
package splash

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** "Install": opens this app's Play listing so the user can reinstall it, then closes. */
class CrashPositiveListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                )
            } catch (e2: ActivityNotFoundException) {
                e2.printStackTrace()
            }
        }
        // This is reached even when both launches fail, so the screen closes in every case.
        dialog.dismiss()
        activity.finish()
    }
}
