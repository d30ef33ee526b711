/*
 * Runs one banner load. When not initialized, it reports failure to the optional listener.
 * Otherwise it builds an AdManagerAdView, stores it on the banner, applies sizes and the ad unit
 * id from the banner's config, loads a request and attaches a SyncState listener. Any throwable
 * during setup goes to the banner's own listener with code 1 and is logged.
 */
package ads.callbacks

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import adbase.AdListener2
import config.AdConfig
import errors.AdError2
import app.join.ExtractorLoader
import logging.Log2
import manager.AdManager
import app.ads3.AdmobProvider
import settings.AdmobConfig
import share.BaseShareActivity
import app.text.StringUtils

class BannerLoadTask(
    @JvmField val initialized: Boolean,
    @JvmField val banner: AdmobBanner,
    @JvmField val context: BaseShareActivity,
    @JvmField val listener: AdListener2.AdListener?,
) : Runnable {

    override fun run() {
        // Without initialization nothing is built; only the nullable listener hears of it, with
        // error code 1.
        if (!initialized) {
            listener?.onAdFailedToLoad(
                context,
                AdError2(
                    StringUtils.appendAll(StringBuilder(), banner.tag, ":Admob has not been inited or is initing"),
                    1
                )
            )
            return
        }
        val adConfig: AdConfig = banner.adConfig
        val tag: String = banner.tag
        val context: BaseShareActivity = this.context
        val applicationContext: Context = context.applicationContext
        try {
            val adView = AdManagerAdView(applicationContext)
            banner.adView = adView
            adView.setAdSizes(banner.createAdSize(context))
            val str = adConfig.adUnitId as String?
            if (AdmobConfig.logEnabled) {
                Log.e("ad_log", "$tag:id $str")
            }
            // A null ad unit id throws here and lands in the catch below as a load exception.
            banner.placementId = str!!
            banner.adView?.setAdUnitId(str)
            val builder = AdManagerAdRequest.Builder()
            // The provider is disabled only when both checks refuse the application context; the
            // load still proceeds.
            if (!AdmobConfig.isAllowed(applicationContext) && !AdManager.isEnabled(applicationContext)) {
                AdmobProvider.setEnabled(false)
            }
            banner.adView?.loadAd(AdManagerAdRequest(builder))
            banner.adView?.setAdListener(
                SyncState(
                    banner,
                    context,
                    applicationContext
                )
            )
        } catch (throwable: Throwable) {
            banner.listener.onAdFailedToLoad(
                applicationContext,
                AdError2(ExtractorLoader.concat(tag, ":load exception, please check log"), 1)
            )
            Log2.getInstance()
            Log2.logException(throwable)
        }
    }
}
