/*
 * Loads a Pangle native ad card. load checks the request, reads the SDK settings from the config
 * params and initialises the SDK through AppIdAdProvider. On success it creates a
 * PangleNativeAdLoader that is handed this card. Failures are reported through the
 * MediationListener's onLoadFailed, except a missing listener, which throws. release drops the ad
 * and the listener.
 */
package ads2

import reporting.ErrorReporter
import logging.Log2
import android.app.Activity
import android.text.TextUtils
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import admodel.AdConfig
import admodel.AdRequest2
import admanager.CardAdManager.MediationListener
import mediation.AdCard
import mediation.AdCloseHandler.AdLoadListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import aderror.AdError2
import androidx.fragment.app.FragmentActivity

class PangleNativeCard : AdCard() {
    val logTag = "PangleNativeCard"
    var listener: MediationListener? = null
    lateinit var adConfig: AdConfig
    var appId = ""
    var adId = ""
    var appIcon = 0
    var layoutId = 2131558492
    /**
     * Set to the screen width in pixels during load, then replaced by cover_width when the params
     * supply it.
     */
    var coverWidth: Float = 0f
    var nativeAd: PAGNativeAd? = null

    /**
     * For example, once adConfig.id is copied in, the key is "PangleNativeCard@" plus that id.
     * adId is only set after the appId check passes, so before that the key ends at "@".
     */
    override fun key(): String {
        return "$logTag@$adId"
    }

    override fun load(activity: Activity, adRequest: AdRequest2?, adListener: AdLoadListener?) {
        val context = activity.applicationContext
        Log2.instance().log("$logTag:load")
        val adConfig = adRequest?.adConfig
        // A null adListener throws. A null context or config is reported through onLoadFailed,
        // where the passed context may itself be null.
        if (context == null || adConfig == null || adListener == null) {
            if (adListener == null) {
                throw IllegalArgumentException("$logTag:Please check MediationListener is right.")
            }
            (adListener as MediationListener).onLoadFailed(
                context,
                AdError2("$logTag:Please check params is right.", 1)
            )
            return
        }

        listener = adListener as MediationListener
        try {
            coverWidth = context.resources.displayMetrics.widthPixels.toFloat()
            this.adConfig = adConfig
            val params = adConfig.params
            // A null params throws here and the outer catch turns it into an onLoadFailed load
            // exception.
            appId = params!!.getString("app_id", "")
            // Each call passes the field's current value as the default, so the defaults and the
            // screen width set above survive absent keys.
            appIcon = params.getInt("app_icon", appIcon)
            layoutId = params.getInt("layout_id", layoutId)
            coverWidth = params.getFloat("cover_width", coverWidth)

            if (TextUtils.isEmpty(appId)) {
                adListener.onLoadFailed(context, AdError2("$logTag:appId is empty", 1))
                Log2.instance().log("$logTag:appId is empty")
                return
            }

            adId = adConfig.id
            val PangleInit = AppIdAdProvider
            val appId = this.appId
            val appIcon = this.appIcon
            // Both casts require the activity to be a MainActivity; any other type throws, and the
            // outer catch reports it.
            val mainActivity = activity as MainActivity

            PangleInit.initialize(
                activity as FragmentActivity,
                appId,
                appIcon,
                object : InitCallback {

                    override fun onInitResult(didLoadSucceed: Boolean) {
                        if (didLoadSucceed) {
                            val appContext = mainActivity.applicationContext
                            try {
                                // Only the request and the loader are created here.
                                PAGNativeRequest()
                                PangleNativeAdLoader(
                                    this@PangleNativeCard,
                                    appContext,
                                    mainActivity
                                )
                            } catch (exception: Throwable) {
                                ErrorReporter.report(exception)
                                // This uses the field, so if release has already run, the failure
                                // is reported only to ErrorReporter.
                                listener?.onLoadFailed(
                                    appContext,
                                    AdError2("$logTag:loadAd exception ${exception.message}}", 1)
                                )
                            }
                        } else {
                            // Init failure goes to the adListener captured by load, not to the
                            // field, so release does not silence it.
                            adListener.onLoadFailed(
                                context,
                                AdError2("$logTag: init failed", 1)
                            )

                            Log2.instance().log("$logTag: init failed")
                        }
                    }
                }
            )
        } catch (exception: Throwable) {
            Log2.instance().logError(exception)
            adListener.onLoadFailed(
                context,
                AdError2("$logTag:loadAd exception ${exception.message}}", 1)
            )
        }
    }

    override fun release(activity: Activity?) {
        // The SDK ad and listener are dropped, so later init or loader callbacks find nothing to
        // notify through these fields.
        nativeAd = null
        listener = null
    }

}
