/*
 * Loads an InMobi native ad for the mediation layer. It first checks the request, then reads the
 * account id, layout and cover width from the config's params Bundle. It starts the SDK and, only
 * if that succeeds, builds and loads an InMobiNative with a NativeAdCallback. Each failure is
 * reported through the listener's onAdLoadFailed, except a null listener, which throws.
 * MediaViewAttacher reads the public tag and coverWidth.
 */
package ads.inmobi

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.inmobi.ads.InMobiNative
import config.AdConfig
import config.AdRequest
import errors.AdError
import loader.AdLoader.MediationListener
import logging.Log2
import mediation.AdCard
import mediation.AdMediation.AdLoadListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

internal class InMobiNativeCard : AdCard() {
    val tag: String = "InmobiNativeCard"
    /**
     * Width in pixels for the media view. It starts as the screen width and is replaced by the
     * cover_width param when one is set; for example, a 1080 px screen with no param gives 1080f.
     */
    var coverWidth = 0f
    private var placementId = ""
    private lateinit var adConfig: AdConfig
    private var accountId = ""
    private var layoutId: Int = R.layout.layout_native_ad
    private var nativeAd: InMobiNative? = null
    private var coverAd: InMobiNative? = null
    private var listener: MediationListener? = null

    override fun loadAd(
        activity: Activity,
        request: AdRequest?,
        loadListener: AdLoadListener?
    ) {
        val context = activity.applicationContext
        Log2.getInstance().log("$tag:load")
        // A null listener cannot be told of the failure, so that case throws; any other missing
        // piece is reported to the listener and loading stops.
        if (context == null || request == null || request.adConfig == null || loadListener == null) {
            if (loadListener == null) {
                throw IllegalArgumentException("$tag:Please check MediationListener is right.")
            }

            (loadListener as MediationListener).onAdLoadFailed(context, AdError("$tag:Please check params is right."))
            return
        }
        listener = loadListener as MediationListener

        try {
            coverWidth = context.resources.displayMetrics.widthPixels.toFloat()
            adConfig = request.adConfig
            // A params object that is not a Bundle, like an activity that is not a MainActivity
            // below, throws here and lands in the outer catch, which reports a load failure.
            val extraParams = adConfig.getParams() as Bundle
            accountId = extraParams.getString("account_id", "")
            layoutId = extraParams.getInt("layout_id", R.layout.layout_native_ad)
            coverWidth = extraParams.getFloat("cover_width", coverWidth)
            if (TextUtils.isEmpty(accountId)) {
                loadListener.onAdLoadFailed(context, AdError("$tag: accountId is empty"))
                Log2.getInstance().log("$tag:accountId is empty")
                return
            }
            placementId = adConfig.getId()
            val mainActivity = activity as MainActivity
            // The ad is only created once SDK init reports success. Exceptions inside this
            // callback are not covered by the outer catch, so the callback handles them itself.
            InitInmobiUtils.initSdk(activity as FragmentActivity, accountId, object :
                InitCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        val applicationContext = mainActivity.applicationContext
                        runCatching {
                            nativeAd = InMobiNative(
                                applicationContext.applicationContext,
                                placementId.toLong(),
                                NativeAdCallback(applicationContext, this@InMobiNativeCard, mainActivity)
                            )
                            nativeAd?.load()
                        }.onFailure {
                            listener?.onAdLoadFailed(
                                applicationContext,
                                AdError("$tag:loadAd exception " + it.message + "}")
                            )
                        }
                    } else {
                        loadListener.onAdLoadFailed(context, AdError("$tag: init failed"))
                        Log2.getInstance().log("$tag: init failed")
                    }
                }
            })
        } catch (th: Throwable) {
            Log2.getInstance().logThrowable(th)
            loadListener.onAdLoadFailed(context, AdError("$tag:loadAd exception " + th.message + "}"))
        }
    }

    /**
     * Releases both ads and clears the references, so a repeated call does nothing; errors thrown
     * by destroy are swallowed by runCatching.
     */
    override fun destroyAd(context: Activity) {
        runCatching {
            nativeAd?.apply {
                destroy()
            }
            nativeAd = null
            coverAd?.apply {
                destroy()
            }
            coverAd = null
        }
    }

    /**
     * The key is the tag and placement id joined by '@', for example InmobiNativeCard@123;
     * placementId stays empty until a load gets past the account id check.
     */
    override fun getTrackingKey(): String {
        val sb = StringBuilder()
        sb.append(tag)
        sb.append('@')
        sb.append(placementId)
        return sb.toString()
    }
}
