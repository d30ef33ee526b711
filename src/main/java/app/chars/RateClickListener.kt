package app.chars

import adapters.AdLogAdapter
import analytics.EventLogger
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.config2.AppRateManager
import app.data.AppSettings
import app.settings.PrefsState

/**
 * The rate button: nothing happens until a star is picked. The choice is stored as rated (five
 * stars also as five-starred, which opens the store page), then the dialog closes.
 */
class RateClickListener(
    private val rateDialog: RateDialog,
    private val activity: Activity,
    private val config: PrefsState,
    private val listener: AdLogAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val stars = rateDialog.rating
        if (stars <= 0) return
        AppRateManager.getInstance(activity).setRated(true)
        EventLogger.log("AppRate", "rate_star_$stars")
        if (stars == 5) {
            AppSettings.getInstance(activity).setFiveStarred(true)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.storeUrl)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        listener.onRated(stars)
        rateDialog.dialog.dismiss()
    }
}
