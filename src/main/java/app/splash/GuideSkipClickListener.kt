/*
 * Handles a tap on skip. It clears the guide flag, then either opens GuideSubscribeActivity and
 * finishes the guide, or calls the activity's get-started path. It logs per-page and total skip
 * events after navigating.
 */
package app.splash

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import app.config2.ServerConfig
import app.data.AppSettings
import app.iap.IapRepo

import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity

class GuideSkipClickListener(private val guideAdapter: GuideAdapter, private val position: Int) :
    Function1<AppCompatTextView, Unit> {
    override operator fun invoke(textView: AppCompatTextView) {
        val activity: GuideActivity = guideAdapter.hostActivity
        ServerConfig.getInstance().loadRemoteConfig(activity)
        AppSettings.getInstance(activity).resetShowGuide()
        val subscription = IapRepo.SubscriptionHolder.get(activity)
        // The remote-config flag is passed to isSubscribed, so whether the subscribe screen opens
        // depends on both purchase state and server config.
        val key: Boolean = ServerConfig.getInstance().shouldShowSubscribe(activity)
        if (!subscription.isSubscribed(key)) {
            val it = Intent(activity, GuideSubscribeActivity::class.java)
            it.putExtra("rb_isfi", false)
            activity.startActivity(it)
            activity.finish()
        } else {
            activity.onGetStartedClick()
        }
        val eventName = "guide_skip_click_video${position + 1}"
        AnalyticsLogger.logGuide(eventName)
        AnalyticsLogger.logGuide("guide_skip_sum")
    }
}
