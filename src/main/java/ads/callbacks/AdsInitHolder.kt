/*
 * Exposes the Java class names of six Admob format classes as static fields, plus one static
 * method that builds a request configuration capped at content rating "G" and installs it globally
 * through MobileAds.
 */
package ads.callbacks

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.internal.client.zzeu

object AdsInitHolder {
    @JvmField
    val bannerClassName: String = AdmobBanner::class.java.name
    @JvmField
    val interstitialClassName: String = AdmobInterstitial::class.java.name
    @JvmField
    val rewardedClassName: String = AdmobRewardVideo::class.java.name
    @JvmField
    val nativeClassName: String = AdmobNative::class.java.name
    @JvmField
    val appOpenClassName: String = AdmobAppOpen::class.java.name
    @JvmField
    val rewardedInterstitialClassName: String = AdmobRewardInterstitial::class.java.name

    // Rebuilds the global request configuration with content rating "G".
    @JvmStatic
    fun applyRequestConfiguration() {
        val builder = zzeu.d().k.a()
        builder.c(1)
        builder.setMaxAdContentRating("G")
        MobileAds.setRequestConfiguration(builder.build())
    }
}
