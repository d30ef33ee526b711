/*
 * Builds the splash interstitial's ad requests and shows the splash ad through a process-wide
 * singleton. createRequests resolves a country code from a remote config value, then the SIM, then
 * the system locale, then the default Locale, and upper-cases it. It then maps the code to one of
 * four region groups, each split in two by a stored version setting. load clears adShown before
 * the base holder loads, and showSplashAd returns early while adShown is true; nothing in this
 * file sets it to true.
 */
package app.ads

import ads.AdConfigProvider
import adnetwork.AdAppId
import adnetwork.NativeAdId
import adrequest.AdLoader2
import adrequest.AdPlacement
import ads.InterstitialAdHolder
import ads.NativeAd2
import adunit.AdManagerUnitId
import adunit.AdTestConfig
import adunit.AdUnitId
import adunit.AdVersionTag
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.FragmentActivity
import app.config2.ServerConfig
import app.data.AppSettings
import remoteconfig.ServerOrderConfig
import java.util.Locale

class SplashAdLoader : InterstitialAdHolder() {

    /**
     * Starts false and is reset by every load; while it is true, showSplashAd does nothing and
     * never calls its callback.
     */
    var adShown = false

    /**
     * The country code is resolved again on every call. Each fallback source is tried only when
     * the previous one gave null or an empty string, and the result selects which
     * AdLoader2.buildAdRequests call builds the returned list.
     */
    override fun createRequests(activity: FragmentActivity): ArrayList<NativeAd2> {
        val config = AdConfigProvider.getInstance(activity).config
        val isTestDevice = ServerConfig.getInstance().isSkipAdmobInit(activity)
        val appSettings = AppSettings.getInstance(activity)
        // A missing setting counts as 38, so with no stored value isUserVersionUp is true and the
        // new-user placements are used; a stored 37 selects the older placements, while 38 or more
        // selects the new-user ones.
        val currentVersion = appSettings.plFiav2 ?: 38L
        val isUserVersionUp = currentVersion >= 38L

        // A non-empty remote value wins over the SIM and every locale, so setting it forces all
        // devices into the matching branch of the when below.
        val firebaseCountryCode = ServerOrderConfig.getString("ad_country_code", "")

        var countryCode: String? = null

        if (!TextUtils.isEmpty(firebaseCountryCode)) {
            Log.e("country_code", "$firebaseCountryCode, firebase")
            countryCode = firebaseCountryCode
        } else {
            // 从 SIM 卡读取国家码
            try {
                // Any exception while reading the SIM leaves an empty code, so the locale
                // fallbacks run instead of the method failing; a null service or null ISO also
                // ends up as "".
                val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val simCountryIso = tm?.simCountryIso
                countryCode = if (TextUtils.isEmpty(simCountryIso)) "" else simCountryIso
            } catch (e: Exception) {
                e.printStackTrace()
                countryCode = ""
            }
            if (!TextUtils.isEmpty(countryCode)) {
                Log.e("country_code", "$countryCode, sim")
            } else {
                //sim kullanmayan uygulamalarda cihaz dil kodulari kontrol ediliyor
                var success = false
                try {
                    // Reads the system resources' configuration, not the activity's, and uses only
                    // the first locale in the list.
                    val localeList = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                    if (localeList.size() > 0) {
                        val locale = localeList[0]
                        countryCode = locale?.country
                        success = !TextUtils.isEmpty(countryCode)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // success stays false if the list was empty, its first country was empty, or
                // reading it threw; the empty string then sends control to the default Locale
                // step.
                countryCode = if (success) countryCode else ""
                if (!TextUtils.isEmpty(countryCode)) {
                    Log.e("country_code", "$countryCode, sysLocal")
                } else {
                    // 最后使用默认 Locale
                    val locale = Locale.getDefault()
                    // Locale.country can itself be empty; the code then stays "" and the when
                    // below takes its else branch.
                    countryCode = locale.country
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = ""
                    }
                    Log.e("country_code", "$countryCode, local")
                }
            }
        }

        // Upper-casing lets a lowercase SIM value such as "us" match the "US" case, while null or
        // empty becomes "" and falls to else.
        val upperCountryCode =
            if (TextUtils.isEmpty(countryCode)) "" else countryCode!!.uppercase(Locale.getDefault())

        val raw = upperCountryCode

        // Each region has a new-user and an older placement. The US/KR/CA, JP/DE/EN and else
        // groups pass three AdUnitId values, while IN passes null for the first two. Only the else
        // group passes an AdVersionTag; the others pass null in that slot.
        return when (raw) {
            "US", "KR", "CA" -> {//0.I_Splash_US_CA_KR
                if (isUserVersionUp) {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_SplashNewUser_MgJndHg"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_SplashNewUser_MgJndHg"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                } else {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_Splash_US_CA_KR"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_Splash_US_CA_KR"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                }
            }
            "JP", "DE", "EN" -> {//0.I_Splash_EN_JP_DE
                if (isUserVersionUp) {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_SplashNewUser_YgRbDg"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_SplashNewUser_YgRbDg"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )

                } else {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_Splash_EN_JP_DE"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_Splash_EN_JP_DE"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                }

            }
            "IN" -> {//0.I_Splash_IN
                // Only the third AdUnitId slot is filled for this region; the first two are null.
                if (isUserVersionUp) {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_SplashNewUser_Yd"),
                        AdTestConfig(isTestDevice),
                        null,
                        null,
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_SplashNewUser_Yd"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                } else {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_Splash_IN"),
                        AdTestConfig(isTestDevice),
                        null,
                        null,
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_Splash_IN"),
                        null,
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                }

            }

            else -> {
                // Any code not listed above lands here, including an empty one.
                if (isUserVersionUp) {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_SplashNewUser"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_SplashNewUser"),
                        AdVersionTag("2024727"),
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                } else {
                    AdLoader2.buildAdRequests(
                        activity,
                        config,
                        AdPlacement("I_Splash"),
                        AdTestConfig(isTestDevice),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdUnitId("ca-app-pub-0000000000000000/0000000000"),
                        AdManagerUnitId("/0000000000/PDFScanner/10762_I_Splash"),
                        AdVersionTag("2024724"),
                        AdAppId("00000000000"),
                        NativeAdId("000000000")
                    )
                }

            }
        }
    }

    /**
     * Clearing the flag before the base load lets showSplashAd run again for the newly loaded ad.
     */
    override fun load(activity: Activity) {
        adShown = false
        super.load(activity)
    }

    /**
     * The cast requires a FragmentActivity, and any other Activity throws ClassCastException. The
     * enabled flag from AdConfigProvider goes to showAd, and the caller's callback, which may be
     * null, is wrapped in NativeAdCallback together with this holder.
     */
    fun showSplashAd(activity: Activity, callback: InterstitialAdHolder.ShowResultCallback?) {
        if (adShown) return

        val isAdEnabled = AdConfigProvider.getInstance(activity).isAdEnabled()

        showAd(
            activity as FragmentActivity, isAdEnabled,
            NativeAdCallback(callback, this)
        )
    }

    companion object {
        @Volatile
        private var instance: SplashAdLoader? = null

        /**
         * Double-checked locking: the volatile field lets the fast path skip the lock, and the
         * second null check inside synchronized stops two threads from each creating an instance.
         */
        fun getInstance(): SplashAdLoader {
            return instance ?: synchronized(this) {
                instance ?: SplashAdLoader().also { instance = it }
            }
        }
    }
}
