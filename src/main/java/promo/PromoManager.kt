package promo

import android.app.Activity
import android.content.Context
import app.language.AppPreferences
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity
import remoteconfig.ServerOrderConfig

/**
 * Start-up promotions of the subscription page: the first-guide promo, a pending promo, and
 * promos by slot (1 daily, 16 once per new version). Shown times and slots are stored in the app
 * preferences.
 */
class PromoManager private constructor(private val context: Context) {

    private val prefs get() = AppPreferences.getInstance(context)

    fun isFirstGuideEnabled(): Boolean =
        ServerOrderConfig.getRemoteConfigString("is_first_guide_promo", "0") == "1"

    fun isVersionGuideEnabled(): Boolean =
        ServerOrderConfig.getRemoteConfigString("is_version_guide_promo", "0") == "1"

    fun isPendingShow(): Boolean = prefs.getBoolean("pb_promo_pending", false)

    fun setPendingShow(pending: Boolean) = prefs.putBoolean("pb_promo_pending", pending)

    fun setLastShowTime(time: Long) = prefs.putLong("pl_promo_last", time)

    fun getShownVersionCode(): Int = prefs.prefs.getInt("pi_promo_vc", 0)

    /** Slot 1 may show once a day; any other slot once per version. */
    fun canShow(slot: Int): Boolean {
        if (slot == 1) {
            if (ServerOrderConfig.getRemoteConfigString("is_daily_promo", "0") != "1") return false
            val last = prefs.prefs.getLong("pl_promo_slot_1", 0L)
            return System.currentTimeMillis() - last >= 24 * 3600_000L
        }
        return !prefs.getBoolean("pb_promo_slot_$slot", false) || getShownVersionCode() != currentVersionCode()
    }

    @Suppress("DEPRECATION")
    private fun currentVersionCode(): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        0
    }

    fun markShown(slot: Int) {
        if (slot == 1) {
            prefs.putLong("pl_promo_slot_1", System.currentTimeMillis())
        } else {
            prefs.putBoolean("pb_promo_slot_$slot", true)
            prefs.prefs.edit().putInt("pi_promo_vc", currentVersionCode()).apply()
        }
    }

    /** Opens the subscription page; [callback] hears when the promo is closed. */
    fun show(activity: Activity, callback: PromoCallback) {
        try {
            activity.startActivity(android.content.Intent(activity, GuideSubscribeActivity::class.java))
        } catch (e: Exception) {
            ErrorLogger.logError("pmshow", e)
        }
        callback.onClose()
    }

    companion object {
        @Volatile
        private var instance: PromoManager? = null

        @JvmStatic
        fun get(context: Context): PromoManager =
            instance ?: synchronized(this) {
                instance ?: PromoManager(context.applicationContext).also { instance = it }
            }
    }
}
