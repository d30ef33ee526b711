/*
 * Shows an inline ask popup inside the given parent view as soon as the object is built, choosing
 * variant A, B or C from the grace days held by AppRateManager. The variant sets the content text,
 * the tip text and the suffix of every analytics event. The yes and no buttons log their choice,
 * call the listener, then remove the popup. The later icon only removes it. Any exception during
 * setup is caught and logged under "pops" rather than thrown to the caller.
 */
package app.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.config2.AppRateManager
import app.log.ErrorLogger
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class AskPopupView(
    @JvmField internal val activity: Activity,
    @JvmField internal val parentView: ViewGroup,
    @JvmField internal val listener: AskListener
) {
    init {
        try {
            // When the activity is finishing, nothing is inflated, added or logged.
            if (!activity.isFinishing) {
                // Mapping: graceDays 1 gives "A", 6 gives "B", anything else gives "C". For
                // example, 6 logs "ask_show_B".
                val askpage = when(AppRateManager.getInstance(activity).graceDays){
                    1 -> "A"
                    6 -> "B"
                    else -> "C"
                }
                AnalyticsLogger.instance.logAsk("ask_show_${askpage}")
                val popView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_pop_ask, null, false)

                val iconImage = popView.findViewById<AppCompatTextView>(R.id.tv_content)
                val emojiImage = popView.findViewById<AppCompatImageView>(R.id.iv_image)
                // graceDays is read again here, and these branches follow the same 1, 6 and other
                // split as the variant letter, so the text matches the logged variant.
                val feature_text = when(AppRateManager.getInstance(activity).graceDays){
                    1 -> activity.getString(R.string.txt_ask_1)
                    // placeholders are filled in by hand
                    6 -> activity.getString(R.string.txt_ask_6).replace("%2\$s",activity.getString(R.string.app_name)).replace(
                        "%1\$s",
                        "6"
                    )
                    else -> activity.getString(
                        R.string.txt_ask,
                        activity.getString(R.string.app_name)
                    )
                }
                iconImage.text = feature_text
                // Only variant B (graceDays 6) gets txt_rate_d. A and C share txt_rate_a.
                popView.findViewById<AppCompatTextView>(R.id.tv_tip).text = if(AppRateManager.getInstance(activity).graceDays == 6){
                    activity.getString(R.string.txt_rate_d)
                }else {
                    activity.getString(R.string.txt_rate_a)
                }
                // The listener is called before the view is removed, so its callback still runs
                // while the popup is attached.
                popView.findViewById<View>(R.id.btn_no).setOnClickListener {
                    AnalyticsLogger.instance.logAsk("ask_disagree_${askpage}")
                    listener.onCancel2()
                    parentView.removeView(popView)
                }

                popView.findViewById<View>(R.id.btn_yes).setOnClickListener {
                    AnalyticsLogger.instance.logAsk("ask_agree_${askpage}")
                    listener.onConfirm()
                    parentView.removeView(popView)
                }

                // Dismissing here sends no analytics and calls neither listener method.
                popView.findViewById<View>(R.id.iv_later).setDefaultThrottledClickListener {
                    parentView.removeView(
                        popView
                    )
                }

                // Add the popup to the root view
                parentView.addView(
                    popView,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )

                // Deferred until after layout, because left and width are still zero right after
                // addView. Example: left 40 and width 200 give a centre of 140; an image 48 wide
                // is then placed at x 116.
                iconImage.post {
                    val iconCenterX = iconImage.left + iconImage.width / 2

                    emojiImage.setX(iconCenterX - emojiImage.width / 2f)
                }
            }
        } catch (ex: Exception) {
            // If the failure comes before addView, no popup is shown.
            ErrorLogger.logError("pops", ex)
        }
    }

    /**
     * onConfirm comes from the yes button and onCancel2 from the no button. The later icon
     * triggers neither.
     */
    interface AskListener {
        fun onConfirm()
        fun onCancel2()
    }
}
