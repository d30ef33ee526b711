/*
 * This click handler opens the system share chooser with a plain-text message built from a string
 * resource and a link. It then records a settings analytics event. Failures while building or
 * starting the chooser are logged, and the analytics event is recorded whether or not sharing
 * succeeded.
 */
package app.setting.sync

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.log.ErrorLogger
import app.util4.AnalyticsLogger

class ShareClickAction(
    private val fragment: SettingFragment,
    private val activity: FragmentActivity
) : Function1<View, Unit> {
    override fun invoke(v: View) {

        try {
            val str1 = fragment.getString(R.string.share_with)
            val str = fragment.getString(R.string.share_with)
            // The link is supplied as the format argument of the share body resource, so the
            // resource must contain a matching placeholder.
            val str2 = fragment.requireContext().getString(
                R.string.setting_share_body,
                *arrayOf("https://share.example/link")
            )
            val intent = Intent()
            intent.setAction("android.intent.action.SEND")
            intent.putExtra("android.intent.extra.TEXT", str2)
            intent.putExtra("android.intent.extra.SUBJECT", str)
            intent.setType("text/plain")
            activity.startActivity(Intent.createChooser(intent, str1))
        } catch (e: Exception) {
            ErrorLogger.logError("sfsa", e)
        }

        // This call sits outside the try block, so the click is counted even when sharing threw.
        AnalyticsLogger.instance.logSettings("settings_share_click")
    }

}
