/*
 * Adds a rating tip overlay to a result screen's layout when built. The tip text is chosen from
 * the grace days value, and the arrow is placed after layout. The later icon removes the overlay.
 * Any setup exception is logged under "pops".
 */
package app.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import app.config2.AppRateManager
import app.log.ErrorLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

class ResultPopupView(
    val activity: ResultActivity,
    private val parentView: RelativeLayout
) {

    init {
        try {
            if (!activity.isFinishing) {
                val popView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_pop_overlay, null, false)

                // A grace days value of 6 selects txt_rate_d; every other value selects
                // txt_rate_a.
                popView.findViewById<AppCompatTextView>(R.id.tv_tip).text = if(AppRateManager.getInstance(activity).graceDays == 6){
                    activity.getString(R.string.txt_rate_d)
                }else {
                    activity.getString(R.string.txt_rate_a)
                }

                popView.findViewById<View>(R.id.iv_later).setDefaultThrottledClickListener { parentView.removeView(popView) }

                parentView.addView(
                    popView,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )

                val tvTip = popView.findViewById<AppCompatTextView>(R.id.tv_content)
                val ivArrow = popView.findViewById<View>(R.id.iv_arrow)

                // Posted so that left and width hold measured values. Example: left 30 and width
                // 300 give 180. The arrow's x becomes 180, so its left edge, not its centre, sits
                // at the content's midpoint.
                tvTip.post {
                    val centerX = tvTip.left + tvTip.width / 2
                    ivArrow.x = centerX.toFloat()
                }
            }
        } catch (ex: Exception) {
            // An exception before addView means no overlay appears.
            ErrorLogger.logError("pops", ex)
        }
    }
}
