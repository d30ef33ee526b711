/*
 * Loads and shows an InMobi interstitial for the mediation layer. loadAd checks the request, reads
 * the account id from the config extras and records the placement id. It then asks
 * InMobiInitializer to start the SDK, and only a successful init leads to loadAdInternal. That
 * method builds the InMobiInterstitial with an InmobiInterstitialListener, which reads this
 * adapter's tag, placementId and callback when each event arrives. Every failure along the way is
 * reported through onAdLoadFailed, and isReady and showAd depend on the interstitial field that
 * loadAdInternal sets.
 */
package ads.inmobi

import adcallback.AdCallbacks.AdEventListener
import adconfig.AdConfig
import adconfig.AdRequest2
import aderror.AdError2
import adlog.AdLogger
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.inmobi.ads.InMobiInterstitial
import crash.ErrorReporter
import mediation.AdVideo
import mediation.BaseAd.AdLoadListener

class InmobiInterstitialAdapter : AdVideo() {
    /**
     * Set only by loadAdInternal and cleared by releaseInterstitial; while it is null, isReady is
     * false and showAd returns false.
     */
    var interstitial: InMobiInterstitial? = null
    val tag: String = "InmobiVideo"
    /**
     * Filled from the "account_id" extra; it keeps its previous value when the config has no
     * extras, and the initial empty value fails the load.
     */
    var accountId: String = ""
    var placementId: String = ""
    /**
     * Stored in loadAd so that loadAdInternal and InmobiInterstitialListener can report later
     * events; the listener reads it through adapter.callback.
     */
    var callback: AdEventListener? = null
    override fun releaseInterstitial(activity: Activity?) {
        interstitial = null
    }

    override fun getTagWithPlacement(): String {
        // For example, placementId "123" gives "InmobiVideo@123".
        return "$tag${'@'}$placementId"
    }

    lateinit var adConfig: AdConfig

    override fun loadAd(activity: Activity, adRequest2: AdRequest2, adLoadListener: AdLoadListener) {
        val context = activity.applicationContext
        AdLogger.getInstance().log("$tag:load")
        // Both checks run before callback is stored, so this failure goes straight to the listener
        // that was passed in.
        if (context == null || adRequest2.config == null) {
            (adLoadListener as AdEventListener).onAdLoadFailed(context, AdError2(tag + ":Please check params is right.", 1))
            return
        }
        callback = adLoadListener as AdEventListener?
        try {
            adConfig = adRequest2.config!!

            // Casting to Bundle? lets a null extras skip the lookup.
            if (adConfig.extras as Bundle? != null) {
                accountId = (adConfig.extras as Bundle).getString("account_id", "")
            }

            if (TextUtils.isEmpty(accountId)) {
                (adLoadListener as AdEventListener).onAdLoadFailed(context, AdError2("$tag: accountId is empty", 1))
                AdLogger.getInstance().log("$tag:accountId is empty")
                return
            }

            // The id must be numeric text, because loadAdInternal converts it with toLong and
            // reports a non-numeric id as a load failure.
            placementId = adConfig.id

            // The activity is cast to FragmentActivity, so any other Activity throws here and the
            // catch below reports it; placementId and callback are set first because onResult
            // relies on them.
            InMobiInitializer.initialize(
                activity = activity as FragmentActivity,
                accountId = accountId,
                callback = object : InitCallback {
                    override fun onResult(success: Boolean) {
                        if (success) {
                            loadAdInternal(
                                fragmentActivity = activity
                            )
                        } else {
                            (adLoadListener as AdEventListener).onAdLoadFailed(
                                context,
                                AdError2("$tag: init failed", 1)
                            )
                            AdLogger.getInstance().log("$tag: init failed")
                        }
                    }
                }
            )

        } catch (e: Throwable) {
            // Covers exceptions thrown synchronously during setup, including the casts and the
            // initialize call.
            AdLogger.getInstance().logThrowable(e)
            val errorMessage = "$tag:loadAd exception ${e.message}}"
            (adLoadListener as AdEventListener).onAdLoadFailed(context, AdError2(errorMessage, 1))
        }
    }

    private fun loadAdInternal(fragmentActivity: FragmentActivity) {
        val context = fragmentActivity.applicationContext
        try {
            // toLong throws NumberFormatException for a non-numeric placementId, which the catch
            // below reports.
            interstitial = InMobiInterstitial(
                context.applicationContext,
                placementId.toLong(),
                InmobiInterstitialListener(context, this)
            )
            // The load result comes back through the listener's onAdLoadSucceeded, onAdLoadFailed
            // or onAdFetchFailed, not through a return value.
            interstitial?.load()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            // callback is set in loadAd before initialize, so it is null here only if loadAd did
            // not run first.
            if (callback != null) {
                val errorMessage = "$tag:loadAd exception ${e.message}}"
                callback!!.onAdLoadFailed(context, AdError2(errorMessage, 1))
            }
        }
    }


    /**
     * Passes on the SDK's own readiness and is false while no interstitial exists.
     */
    override val isReady: Boolean
        get() = if (interstitial != null) {
            interstitial!!.isReady
        } else {
            false
        }


    /**
     * Returns true whenever isReady was true, because the display outcome arrives later through
     * onAdDisplayed or onAdDisplayFailed; an exception from show is reported and gives false.
     */
    override fun showAd(context: Activity): Boolean {
        try {
            if (isReady) {
                if (interstitial != null) {
                    interstitial!!.show()
                }
                return true
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }

        return false
    }

}
