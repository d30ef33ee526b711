package ads

import android.content.Context
import app.language.AppPreferences

/**
 * Ad settings of the debug screens: the enabled flags, the selected ad sources per format and the
 * delay and count values. Every value is read from preferences once and then kept in this object;
 * the debug listeners set the fields and write the same keys.
 */
class AdConfigProvider(val context: Context) {

    private val prefs get() = AppPreferences.factory.getInstance(context).prefs

    var idEnabled: Boolean = prefs.getBoolean("dpb_id", true)
    var fsislEnabled: Boolean = prefs.getBoolean("dpb_fsisl", false)
    var issaEnabled: Boolean = prefs.getBoolean("dpb_issa", false)
    var fastStyleEnabled: Boolean = prefs.getBoolean("dpb_ihfastil", false)

    var vtcCount: Int = prefs.getInt("dpi_vtc", 6)
    var sptcCount: Int = prefs.getInt("dpi_sptc", 6)
    var fatCount: Int = prefs.getInt("dpi_fatoc", 30)
    var stCount: Int = prefs.getInt("dpi_stc", 30)
    var dpi: Int = stCount

    /** The interstitial sources picked on the debug screen; AdLoader2 keeps only these when set. */
    val config: String get() = getInterstitialAds()

    fun isAdEnabled(): Boolean = idEnabled
    fun isAllAdsEnabled(): Boolean = idEnabled
    fun isDebugFullscreenAds(): Boolean = fsislEnabled
    fun isAlwaysFresh(): Boolean = fsislEnabled
    fun isDebugSwitchOn(): Boolean = issaEnabled
    fun isSequenceEnabled(): Boolean = issaEnabled
    fun isRemoveAd(): Boolean = fastStyleEnabled

    fun getInterstitialDelay(): Int = vtcCount
    fun getVideoDelay(): Int = sptcCount
    fun getBannerDelay(): Int = fatCount
    fun getNativeDelay(): Int = stCount
    fun getVideoValue(): Int = vtcCount
    fun getSptValue(): Int = sptcCount
    fun getFatValue(): Int = fatCount
    fun getDpiValue(): Int = dpi

    fun getInterstitialAds(): String = prefs.getString("dps_ias", "") ?: ""
    fun getBannerAds(): String = prefs.getString("dps_bas", "") ?: ""
    fun getNativeAds(): String = prefs.getString("dps_nas", "") ?: ""
    fun getVideoAds(): String = prefs.getString("dps_vas", "") ?: ""
    // The settings fragment saves its full-screen, native, interstitial and video lists into the
    // same four slots, so its getters read the slots in that order.
    fun getRewardSelection(): String = getInterstitialAds()
    fun getNativeSelection(): String = getBannerAds()
    fun getInterstitialSelection(): String = getNativeAds()
    fun getVideoSelection(): String = getVideoAds()

    /** Stores the four source selections (interstitial, banner, native, video slots). */
    fun saveConfigs(context: Context, interstitial: String?, banner: String?, native: String?, video: String?) {
        AppPreferences.factory.getInstance(context).prefs.edit()
            .putString("dps_ias", interstitial ?: "")
            .putString("dps_bas", banner ?: "")
            .putString("dps_nas", native ?: "")
            .putString("dps_vas", video ?: "")
            .apply()
    }

    companion object {
        @Volatile
        private var instance: AdConfigProvider? = null

        @JvmStatic
        fun getInstance(context: Context): AdConfigProvider =
            instance ?: synchronized(this) {
                instance ?: AdConfigProvider(context.applicationContext).also { instance = it }
            }
    }
}
