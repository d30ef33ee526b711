/*
 * Supplies the request list that the InterstitialAdHolder base class loads for the in-app
 * interstitial, and keeps one shared loader for the whole process.
 */
package app.ads

import adnetwork.AdAppId
import adnetwork.NativeAdId
import adrequest.AdLoader2
import adrequest.AdPlacement
import ads.AdConfigProvider
import ads.InterstitialAdHolder
import ads.NativeAd2
import adunit.AdManagerUnitId
import adunit.AdTestConfig
import adunit.AdUnitId
import androidx.fragment.app.FragmentActivity
import app.config2.ServerConfig

/** The in-app interstitial, the second full-screen ad beside the splash one. */
class InterstitialAdLoader : InterstitialAdHolder() {

    /**
     * The test-device flag of these requests comes from the server config's skip-init setting for
     * this activity.
     */
    override fun createRequests(activity: FragmentActivity): ArrayList<NativeAd2> =
        AdLoader2.buildAdRequests(
            activity,
            AdConfigProvider.getInstance(activity).config,
            AdPlacement("I_Interstitial"),
            AdTestConfig(ServerConfig.getInstance().isSkipAdmobInit(activity)),
            AdUnitId("ca-app-pub-0000000000000000/0000000000"),
            null,
            AdUnitId("ca-app-pub-0000000000000000/0000000000"),
            AdManagerUnitId("/0000000000/PDFScanner/10762_I_Interstitial"),
            null,
            AdAppId("00000000000"),
            NativeAdId("000000000")
        )

    companion object {
        @Volatile
        private var instance: InterstitialAdLoader? = null

        // The second null check inside the lock stops two threads that both saw null from creating
        // two loaders; @Volatile makes the stored instance visible to other threads.
        @JvmStatic
        fun getInstance(): InterstitialAdLoader =
            instance ?: synchronized(this) {
                instance ?: InterstitialAdLoader().also { instance = it }
            }
    }
}
