/*
 * Adds a one-off info overlay to a result screen's layout when built. It sets text formatted with
 * the app name and removes itself when the later icon is tapped. Setup failures are logged under
 * "pops" instead of being thrown.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import app.log.ErrorLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

class ResultInfoPopup(
    activity: ResultActivity,
    private val parentView: RelativeLayout
) {

    init {
        try {
            // A finishing activity gets no overlay.
            if (!activity.isFinishing) {
                val popView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_pop_overlay_result, null, false)

                // The string resource is looked up by a raw id and formatted with the app name.
                popView.findViewById<AppCompatTextView>(R.id.tv_content).text = activity.getString(2131952580, activity.getString(R.string.app_name))

                // Removing the view is the only way this overlay closes; nothing else is called or
                // logged.
                popView.findViewById<View>(R.id.iv_later).setDefaultThrottledClickListener { parentView.removeView(popView) }

                parentView.addView(
                    popView,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            }
        } catch (ex: Exception) {
            ErrorLogger.logError("pops", ex)
        }
    }
}
