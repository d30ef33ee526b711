package ads.inmobi

import androidx.fragment.app.FragmentActivity
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

/**
 * SDK singleton — initializes the InMobi SDK.
 * Reports `true` through the callback if the SDK is already initialized,
 * `false` while an init is in progress or when starting it fails;
 * otherwise starts the InMobi init on the UI thread.
 */
object InMobiInitializer {

    /**
     * While true, further initialize calls report false without starting a second init.
     */
    var initInProgress: Boolean = false

    var initDone: Boolean = false

    val bannerClassName: String = InMobiBanner::class.java.name

    val nativeClassName: String = InMobiNative::class.java.name

    val interstitialClassName: String = InMobiInterstitial::class.java.name

    val nativeBannerClassName: String = InMobiNativeBanner::class.java.name

    val rewardedClassName: String = InMobiRewarded::class.java.name

    fun initialize(
        activity: FragmentActivity,
        accountId: String,
        callback: InitCallback,
    ) {
        // A completed init, whether recorded here or by the SDK itself, reports success
        // immediately and is never repeated.
        if (initDone || InMobiSdk.isSDKInitialized()) {
            callback.onResult(true)
            return
        }
        if (initInProgress) {
            callback.onResult(false)
            return
        }

        // Set before posting the task so overlapping calls are refused. It is cleared here only
        // when posting throws, otherwise by InMobiInitListener.
        initInProgress = true
        try {
            val consentJson = JSONObject()
            activity.runOnUiThread(
                InitTask(activity, accountId, consentJson, callback)
            )
        } catch (t: Throwable) {
            t.printStackTrace()
            initInProgress = false
            callback.onResult(false)
        }
    }
}
