/*
 * Holds remote-config values as strings in one process-wide instance, which SingletonProvider and
 * the companion accessors create lazily with double-checked locking. Until loadRemoteConfig (or
 * refresh) runs, each field keeps its initializer value. That call then overwrites the fields from
 * ServerOrderConfig, using the same defaults as the initializers. The getter and predicate methods
 * parse these strings, falling back on empty or invalid input, and combine them with purchase
 * state from IapRepo and the stored plFiav2 number from AppSettings. isWithinSubscribeWindow also
 * advances the timestamp shared through MonotonicClock.
 */
package app.config2

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.data.AppSettings
import app.iap.IapRepo
import app.log.DebugLog
import app.log.ErrorLogger
import app.ui2.BaseActivity
import app.time.MonotonicClock
import remoteconfig.ServerOrderConfig
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import locale.CountryCodeProvider
import subscribe.BaseSubscribeActivity

class ServerConfig {
    /**
     * Filled from "show_rate" through getCommonRemoteConfigString, while the other fields use
     * getRemoteConfigString.
     */
    var showRate: String = "1"

    var useAutoFilter: String = "0"

    var showGuidePrivacy: String = "0"

    var analysisPath: String = "0"

    @JvmField
    var analysisSize: String = "0"

    var spbAsk: String = "0"

    var userSurveyAsk: String = "0"

    var showRateSetting: String = "0"

    var resultAskInterval: String = "0"

    /**
     * Read as an Int by getSplashLoadAdTimes.
     */
    var splashLoadAdTimes: String = "5"

    var showSplashAd: String = "1"

    var showSplashAddAd: String = "0"

    /**
     * Key "lsi_rt". It is kept as a string, and nothing in this class parses it.
     */
    var lsiRefreshTime: String = "30"

    var prResultPrompt: String = "0"

    var prPreviewPrompt: String = "0"

    /**
     * Counts only through isSusEnabled, which also needs IapRepo to be ready and plFiav2 to be at
     * least 28.
     */
    var susEnabled: String = "0"

    /**
     * In isInTargetCountry an empty value switches to the built-in country list, and any other
     * value is enabled only when it is "1".
     */
    var susLevel1: String = "0"

    var susLevel2: String = "0"

    var mainSubscription: String = "0"

    /**
     * Key "iv_alt", default "6".
     */
    var interstitialAltValue: String = "6"

    /** Remote "is_ssora": size-dialog badges (subscribe / remove ads) are offered while it is "1". */
    var ssoWs: String = "1"

    /**
     * Any value other than "0" enables it, but isSfEnabled also checks the stored version and the
     * paid state.
     */
    var sfEnabled: String = "1"

    var subPlan2: String = "0"

    var spd20Enabled: String = "0"

    /**
     * Parsed as a Float by getInterstitialLoadTimeout.
     */
    var interstitialLoadTimeout: String = "1"

    var fgEnabled: String = "0"

    /**
     * Key "is_wmis_115". Any value except "0", including an empty string, enables it.
     */
    var watermarkIconShow: String = "1"

    var adPlanB: String = "0"

    // Controls AdMob SDK initialization: "1" = skip loading AdMob SDK, "0" = initialize normally
    var skipAiInit: String = "1"

    // "1" = always inside the subscribe window
    var skipSubscribeCheck: String = "0"

    /**
     * Keys "int_ctc" and "int_ctt", both default "3". Both stay strings here.
     */
    var clickThresholdCount: String = "3"

    var clickThresholdTime: String = "3"

    var swmauEnabled: String = "1"

    var swssuEnabled: String = "1"

    var sefTimes: String = "3"

    /**
     * Key "str_afp_122". getMivoRaPlan reduces it to "A1", "A" or "N".
     */
    var mivoRaPlan: String = "N"

    /**
     * Key "int_afot_122". It is stored unparsed and, in this class, only logged.
     */
    var mivoRaOutTime:String = "24000"

    var opgrValue: String = "0"

    @Volatile
    var syncGcAgeMillis: Long? = null

    @Volatile
    var syncDeleteLocal: Boolean = true

    /**
     * Lazily creates the shared ServerConfig and stores it in the companion's instance field.
     */
    class SingletonProvider {
        fun getInstance(): ServerConfig = get()

        fun get(): ServerConfig {
            // Fast path: once the instance exists, it is returned without taking the lock.
            val result1 = instance
            if (result1 != null) {
                return result1
            }

            return synchronized(this) {
                // Re-read under the lock, so two threads that both saw null on the same provider
                // create only one ServerConfig.
                val result2 = instance

                if (result2 != null) {
                    result2
                } else {
                    ServerConfig().also { instance = it }
                }
            }
        }
    }

    /**
     * Unknown values become "N". "A1" stays "A1" only if the user is subscribed or isSusEnabled
     * holds, and otherwise drops to "A". For example, "A1" for a user with neither gives "A", and
     * "X" gives "N".
     */
    fun getMivoRaPlan(context: Context): String {
        DebugPrefs.getInstance(context)
        val strAdPlan: String
        when (mivoRaPlan) {
            "A1" -> strAdPlan = "A1"
            "A" -> strAdPlan = "A"

            else -> strAdPlan = "N"
        }
        if (strAdPlan == "A1") {
            val subscribed = IapRepo.getInstance(context).isSubscribed(true) || isSusEnabled(context)

            if (!subscribed) return "A"
        }
        return strAdPlan
    }

    /**
     * Example: "1048576" gives 1048576, "" gives 0, and "abc" throws, which is caught and logged
     * under "sdrgas", giving 0.
     */
    fun getAnalysisSize(): Long {
        try {
            if (analysisSize.length == 0) {
                return 0L
            }
            return analysisSize.toLong()
        } catch (e: Throwable) {
            ErrorLogger.logError("sdrgas", e)
            return 0L
        }
    }

    /**
     * "" gives 5 without logging, "3" gives 3, "-1" passes through as -1, and "x" is logged under
     * "gisl" and gives 5.
     */
    fun getSplashLoadAdTimes(activity: Context): Int {
        DebugPrefs.getInstance(activity)
        try {
            val t = if (splashLoadAdTimes.length == 0) 5 else splashLoadAdTimes.toInt()
            return t
        } catch (e: java.lang.Exception) {
            ErrorLogger.logError("gisl", e)
        }
        return 5
    }

    /**
     * "2.5" gives 2.5f, "" gives 1f without logging, and an unparseable value is logged under
     * "glvaltp" and gives 1f.
     */
    fun getInterstitialLoadTimeout(context: Context): Float {
        DebugPrefs.getInstance(context)
        return if (interstitialLoadTimeout.length == 0) {
            1f
        } else try {
            interstitialLoadTimeout.toFloat()
        } catch (e: java.lang.Exception) {
            ErrorLogger.logError("glvaltp", e)
            1f
        }
    }

    fun isMainSubscription(host: FragmentActivity): Boolean {
        DebugPrefs.getInstance(host)
        return mainSubscription == "1"
    }
    /**
     * A missing plFiav2 counts as 28, so it passes. For example, a stored 27 or a paid purchase
     * gives false before sfEnabled is read.
     */
    fun isSfEnabled(host: FragmentActivity): Boolean {
        val storedVersion = AppSettings.FACTORY.get(host).plFiav2 ?: 28L
        if (storedVersion < 28L || IapRepo.getInstance(host).isPaidPurchase) return false
        return sfEnabled != "0"
    }


    /** The quit confirmation of the camera may show an interstitial only to users who have not paid. */
    fun isQuitAdEnabled(context: Context): Boolean = !IapRepo.getInstance(context).isPaidPurchase

    /**
     * Any value but "0", including an empty string, counts as skip.
     */
    fun isSkipAdmobInit(activity: Activity): Boolean {
        // "1" -> skip AdMob SDK initialization; "0" -> initialize normally
        val skip = skipAiInit != "0"
        DebugLog.debugPrint("is skip admob init = $skip")
        return skip
    }

    fun isSubPlan2(host: FragmentActivity): Boolean {
        DebugPrefs.getInstance(host)
        return subPlan2 == "1"
    }

    /**
     * The integer resource is multiplied by 10000 and compared with a strictly increasing current
     * timestamp. The resource is read before the skip check, while the shared clock is advanced
     * only when the check is not skipped.
     */
    fun isWithinSubscribeWindow(activity: BaseSubscribeActivity): Boolean {
        val milliseconds = activity.getResources().getInteger(2131427332) * 10000L
        if (skipSubscribeCheck == "1") return  true
        // Strictly increasing timestamp shared through MonotonicClock
        var currentTime = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTimeMillis
        if (currentTime > lastTime) {
            MonotonicClock.lastTimeMillis = currentTime
        } else {
            // The wall clock did not move past the last stored value, so use one more than it. For
            // example, last 5000 and now 5000 gives 5001, which is stored and used.
            currentTime = lastTime + 1L
            MonotonicClock.lastTimeMillis = currentTime
        }
        return milliseconds > currentTime
    }

    /**
     * False until IapRepo reports both initialSync and isReady. After that, a missing plFiav2
     * counts as 28, and a version of at least 28 returns susEnabled == "1".
     */
    fun isSusEnabled(context: Context): Boolean {
        DebugPrefs.getInstance(context)
        if (!IapRepo.getInstance(context).initialSync || !IapRepo.getInstance(context).isReady) return false
        val storedVersion = AppSettings.FACTORY.get(context).plFiav2 ?: 28L
        if (storedVersion >= 28L )return susEnabled == "1"
        return false
    }

    /**
     * Needs isSusEnabled first. An empty susLevel1 falls back to the country list, so "" with
     * country "US" gives true, while "0" gives false for every country.
     */
    fun isInTargetCountry(activity: BaseActivity): Boolean {
        if (!isSusEnabled(activity)) return false
        if (susLevel1.length == 0) {
            val countries = listOf(
                "KR",
                "TW",
                "GB",
                "FR",
                "IT",
                "DE",
                "US",
                "PL",
                "ES",
                "VN",
                "ID",
                "MY",
                "PH"
            )
            // An exact, case-sensitive match, so only upper-case codes such as "US" match.
            return countries.contains(
                CountryCodeProvider.getCountryCode(activity)
            )
        }
        return susLevel1 == "1"
    }

    fun isWatermarkIconEnabled(context: Context): Boolean {
        val show = watermarkIconShow != "0"
        DebugLog.debugPrint("isWaterMarkIcon $show")
        return show
    }

    /**
     * Paid users never get this prompt. Others get it only when the value is exactly "1".
     */
    fun isPreviewPromptEnabled(activity: android.app.Activity): Boolean {
        if (IapRepo.getInstance(activity).isPaidPurchase) return false
        return prPreviewPrompt == "1"
    }

    /** Reads every remote value again. */
    fun refresh(context: Context) = loadRemoteConfig(context)

    /** The guide's subscribe page is shown to everyone who has not paid. */
    fun shouldShowSubscribe(context: Context): Boolean = !IapRepo.getInstance(context).isPaidPurchase

    /**
     * The device's animator duration scale (developer options), which the splash progress
     * animation divides its speed by; 1 when unset.
     */
    fun getAnimationScale(context: Context): Float =
        android.provider.Settings.Global.getFloat(
            context.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f
        )

    /**
     * The paid check comes first, so the remote flag matters only for users who have not paid.
     */
    fun isSplashAdAllowed(context: Context): Boolean {
        if (IapRepo.getInstance(context).isPaidPurchase) return false
        DebugPrefs.getInstance(context)
        return showSplashAd != "0"
    }

    /** Whether a full-screen ad may follow leaving a screen: never for paid users. */
    fun shouldUseAdGuage(context: Context): Boolean = !IapRepo.getInstance(context).isPaidPurchase

    fun isSplashAddAdEnabled(context: Context): Boolean {
        if (IapRepo.getInstance(context).isPaidPurchase) return false
        return showSplashAddAd == "1"
    }

    /**
     * Each field is assigned in turn from its own remote key.
     */
    fun loadRemoteConfig(context: Context) {
        showRate = ServerOrderConfig.getCommonRemoteConfigString(context, null, "show_rate", "1")
        useAutoFilter = ServerOrderConfig.getRemoteConfigString("is_use_auto_filter", "0")
        showGuidePrivacy = ServerOrderConfig.getRemoteConfigString("is_show_guide_privacy", "0")
        analysisPath = ServerOrderConfig.getRemoteConfigString("analysis_path", "0")
        analysisSize = ServerOrderConfig.getRemoteConfigString("analysis_size", "0")
        spbAsk = ServerOrderConfig.getRemoteConfigString("is_spb_ask", "0")
        userSurveyAsk = ServerOrderConfig.getRemoteConfigString("is_user_s_ask", "0")
        showRateSetting = ServerOrderConfig.getRemoteConfigString("is_show_rate_setting", "0")
        ServerOrderConfig.getRemoteConfigString("is_open_id_card", "0")
        resultAskInterval = ServerOrderConfig.getRemoteConfigString("int_result_ask_rei", "0")
        splashLoadAdTimes = ServerOrderConfig.getRemoteConfigString("int_splash_load_ad_times", "5")
        showSplashAd = ServerOrderConfig.getRemoteConfigString("is_show_splash_ad", "1")
        showSplashAddAd = ServerOrderConfig.getRemoteConfigString("is_show_splash_add_ad", "0")
        lsiRefreshTime = ServerOrderConfig.getRemoteConfigString("lsi_rt", "30")
        prResultPrompt = ServerOrderConfig.getRemoteConfigString("is_pr_result_p", "0")
        prPreviewPrompt = ServerOrderConfig.getRemoteConfigString("is_pr_preview_p", "0")
        susEnabled = ServerOrderConfig.getRemoteConfigString("is_sus", "0")
        susLevel1 = ServerOrderConfig.getRemoteConfigString("is_sus_l1", "0")
        susLevel2 = ServerOrderConfig.getRemoteConfigString("is_sus_l2", "0")
        mainSubscription = ServerOrderConfig.getRemoteConfigString("is_m_sub", "0")
        interstitialAltValue = ServerOrderConfig.getRemoteConfigString("iv_alt", "6")
        sfEnabled = ServerOrderConfig.getRemoteConfigString("is_sf", "1")
        ServerOrderConfig.getRemoteConfigString("is_ss_hc", "0")
        subPlan2 = ServerOrderConfig.getRemoteConfigString("is_sub_plan2", "0")
        interstitialLoadTimeout = ServerOrderConfig.getRemoteConfigString("int_sltp", "1")
        ssoWs = ServerOrderConfig.getRemoteConfigString("is_ssora", "1")
        fgEnabled = ServerOrderConfig.getRemoteConfigString("is_fg", "0")
        ServerOrderConfig.getRemoteConfigString("is_expd", "0")
        watermarkIconShow = ServerOrderConfig.getRemoteConfigString("is_wmis_115", "1")
        adPlanB = ServerOrderConfig.getRemoteConfigString("is_ap_b", "0")
        skipAiInit = ServerOrderConfig.getRemoteConfigString("is_sk_ai", "1")
        skipSubscribeCheck = ServerOrderConfig.getRemoteConfigString("is_sub_sc_60", "0")
        clickThresholdCount = ServerOrderConfig.getRemoteConfigString("int_ctc", "3")
        clickThresholdTime = ServerOrderConfig.getRemoteConfigString("int_ctt", "3")
        swmauEnabled = ServerOrderConfig.getRemoteConfigString("is_swmau", "1")
        swssuEnabled = ServerOrderConfig.getRemoteConfigString("is_swssu", "1")
        sefTimes = ServerOrderConfig.getRemoteConfigString("int_seft_116", "3")

        spd20Enabled = ServerOrderConfig.getRemoteConfigString("is_20spd_116", "0")

        mivoRaPlan = ServerOrderConfig.getRemoteConfigString("str_afp_122","N")

        mivoRaOutTime = ServerOrderConfig.getRemoteConfigString("int_afot_122","24000")

        opgrValue = ServerOrderConfig.getRemoteConfigString("is_opgr_124","0")

        // Sync GC config: value in seconds, kept as milliseconds; non-positive or overflowing values give null.
        val gcAgeSec = ServerOrderConfig.getRemoteConfigString("sync3_gc_age_sec", "0").toLongOrNull()
        // Example: "86400" gives 86400000, while "0", "-5" or "abc" (rejected by toLongOrNull)
        // give null.
        syncGcAgeMillis = if (gcAgeSec != null && gcAgeSec > 0 && gcAgeSec <= Long.MAX_VALUE / 1000L) {
            gcAgeSec * 1000L
        } else {
            null
        }
        // Sync del local: "0" => false, anything else => true (default "1").
        syncDeleteLocal = ServerOrderConfig.getRemoteConfigString("sync3_del_local", "1") != "0"


        // Logs the raw plan and timeout strings after every load.
        DebugLog.debugPrint("ServerData strMivoRaPlan $mivoRaPlan intMivoRaOutTime $mivoRaOutTime")
    }

    /**
     * getInstance, get and getSingleton all delegate to the same singletonProvider. instance is a
     * public var, so assigning it directly replaces the shared object.
     */
    companion object {

        @Volatile
        @JvmField
        var instance: ServerConfig? = null

        @JvmStatic
        val singletonProvider: SingletonProvider = SingletonProvider()

        @JvmStatic
        fun getInstance(): ServerConfig = singletonProvider.get()

        @JvmStatic
        fun get(): ServerConfig = singletonProvider.get()

        @JvmStatic
        fun getSingleton(): ServerConfig = singletonProvider.get()
    }
}
