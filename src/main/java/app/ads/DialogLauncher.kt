package app.ads

import ads.AdConfigProvider
import ads.InterstitialAdHolder
import android.app.Activity
import androidx.fragment.app.FragmentActivity

/** Shows whichever full-screen ad is ready: the splash one first, then the interstitial. */
object DialogLauncher {

    private fun readyHolder(activity: Activity): InterstitialAdHolder? =
        listOf(SplashAdLoader.getInstance(), InterstitialAdLoader.getInstance()).firstOrNull { it.canShow(activity) }

    @JvmStatic
    fun canShow(activity: Activity): Boolean = readyHolder(activity) != null

    /**
     * [callback] hears whether an ad was shown; [listener] follows the shown ad. [place] names the
     * screen asking.
     */
    @JvmStatic
    fun showDefault(
        activity: FragmentActivity,
        callback: InterstitialAdHolder.ShowResultCallback?,
        listener: InterstitialAdHolder.InterstitialListener?,
        place: Int
    ): Boolean {
        val holder = readyHolder(activity)
        if (holder == null) {
            callback?.onResult(false)
            return false
        }
        holder.adCallback = listener
        return holder.showAd(activity, AdConfigProvider.getInstance(activity).isAdEnabled(), callback)
    }

    @JvmStatic
    fun showIfEligible(activity: FragmentActivity, listener: InterstitialAdHolder.InterstitialListener?, place: Int): Boolean =
        canShow(activity) && showDefault(activity, null, listener, place)
}
