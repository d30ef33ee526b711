/*
 * Decides when to offer an in-app rating dialog and shows it, keeping its counters and flags in
 * AppPreferences behind one app-wide instance. Each stored value is read into a nullable cache
 * field on first access, and its setter, where one exists, writes the cache and the preference
 * together. recordSession sets trigger bits in a mask. canShowPrompt checks a trigger bit against
 * that mask, the set of bits already shown, a cap of four shows and same-day limits. recordShown
 * or recordDismissed then mark the bit as used, and showRateDialog builds the dialog, orders its
 * stars for the layout direction and wires its listeners.
 */
package app.config2

import app.animation.StarRatingAnimator
import app.chars.RateCancelListener
import app.chars.RateClickListener
import app.chars.RateDialog
import app.chars.RateDismissListener
import app.chars.RtlLocales
import app.data.AppSettings
import app.language.AppPreferences
import app.settings.PrefsState
import adapters.AdLogAdapter
import analytics.EventLogger
import app.time.MonotonicClock
import logging.AdLog
import rating.RestRateUsListener
import androidx.fragment.app.FragmentActivity
import android.app.Activity
import android.content.Context
import android.view.View
import java.util.Calendar
import java.util.Locale
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

/**
 * getInstance passes the application context, so the shared instance does not hold on to an
 * activity.
 */
class AppRateManager(private val context: Context) {

    /**
     * A null field means the value has not been loaded yet. Its getter fills it from preferences
     * once, and later reads use the cache.
     */
    private var sessionCount: Int? = null
    private var weeklyUsageCount: Int? = null
    private var usageStartCount: Int? = null
    private var exitCount: Int? = null
    private var showCount: Int? = null
    private var shownStates: Int? = null
    private var mask: Int? = null
    /**
     * graceDays is public and can be assigned directly, which changes only the cache, not the
     * stored value.
     */
    var graceDays: Int? = null
    private var ratedCached: Boolean? = null
    private var rateTimedOut: Boolean? = null

    // Cached time of the last recorded rate prompt ("pl_ru_lst")
    private var lastRateUsTime: Long? = null

    private var pendingCount: Int? = null
    /**
     * showRateDialog sets this to true, and nothing in this class sets it back to false.
     */
    var dialogShown = false
    private var lastTimestamp: Long? = null

    // When set, a due prompt is recorded as shown instead of being offered.
    var suppressPrompt = false

    /**
     * Counts app sessions, then advances the trigger mask. Example: with a usage count above 0 and
     * bit 4 clear, the first call sets bit 4 (mask 0 → 4), and the next call finds bit 4 set and
     * adds 8 (mask 4 → 12). With both usage counts at 0, the first call goes straight to bit 8.
     */
    fun recordSession() {
        if (sessionCount == null) {
            sessionCount = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_sdt", 0)
        }
        val newCount = (sessionCount ?: 0) + 1
        AppPreferences.factory.getInstance(context).putInt2("pi_ru_sdt", newCount, false)
        sessionCount = newCount

        // Since && binds tighter than ||, this reads (both usage counts <= 0) || bit 4 already
        // set. In that case only bit 8 is added. Otherwise bit 4 is added. getMask() has just
        // loaded mask, and setMask writes the new value through to preferences.
        if (getWeeklyUsageCount() <= 0 && getUsageStartCount() <= 0 || (getMask() and 4) != 0) {
            if ((getMask() and 8) == 0) {
                setMask(getMask() or 8)
            }
            return
        }
        setMask(getMask() or 4)
    }

    /**
     * Marks the trigger bit as used and stores the prompt time. isLastRateToday reads that time to
     * hold back further prompts on the same calendar day.
     */
    fun recordDismissed(mask: Int) {
        recordShown(mask)
        val timestamp = MonotonicClock.nowMillis()
        lastRateUsTime = timestamp
        AppPreferences.factory.getInstance(context).putLong2("pl_ru_lst", timestamp)
    }

    fun getExitCount(): Int {
        if (exitCount == null) {
            exitCount = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_eot", 0)
        }
        return exitCount ?: 0
    }

    fun getGraceDays(): Int {
        if (graceDays == null) {
            graceDays = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_gdt", 0)
        }
        return graceDays ?: 0
    }

    fun getRatedCached(): Boolean {
        if (ratedCached == null) {
            ratedCached = AppPreferences.factory.getInstance(context).prefs.getBoolean("pi_ru_c", false)
        }
        return ratedCached ?: false
    }

    fun isRateTimedOut(): Boolean {
        if (rateTimedOut == null) {
            rateTimedOut = AppPreferences.factory.getInstance(context).prefs.getBoolean("pb_ir_to", false)
        }
        return rateTimedOut!!
    }

    fun getShowCount(): Int {
        if (showCount == null) {
            showCount = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_sc", 0)
        }
        return showCount ?: 0
    }

    fun getMask(): Int {
        if (mask == null) {
            mask = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_m", 0)
        }
        return mask ?: 0
    }

    fun setMask(value: Int) {
        mask = value
        AppPreferences.factory.getInstance(context).putInt2("pi_ru_m", value, false)
    }

    fun getShownStates(): Int {
        if (shownStates == null) {
            shownStates = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_ss", 0)
        }
        return shownStates ?: 0
    }

    fun getUsageStartCount(): Int {
        if (usageStartCount == null) {
            usageStartCount = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_ust", 0)
        }
        return usageStartCount ?: 0
    }

    /** Caches the count; the caller stores "pi_ru_uwt". */
    fun setWeeklyUsageCount(value: Int) {
        weeklyUsageCount = value
    }

    fun getWeeklyUsageCount(): Int {
        if (weeklyUsageCount == null) {
            weeklyUsageCount = AppPreferences.factory.getInstance(context).prefs.getInt("pi_ru_uwt", 0)
        }
        return weeklyUsageCount ?: 0
    }

    /**
     * Returns true when the stored prompt time and the current time share day of year, month and
     * year in the default Calendar. Before any prompt time is stored the value is 0L, which falls
     * on a date long past, so the result is false.
     */
    fun isLastRateToday(): Boolean {
        if (lastRateUsTime == null) {
            lastRateUsTime = AppPreferences.factory.getInstance(context).prefs.getLong("pl_ru_lst", 0L)
        }
        val lastTime = lastRateUsTime ?: 0L
        val now = MonotonicClock.nowMillis()
        val cal1 = Calendar.getInstance().apply { timeInMillis = lastTime }
        val cal2 = Calendar.getInstance().apply { timeInMillis = now }
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
            cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    }

    /** The user rated from the prompt; later checks skip it for five-starred users. */
    fun setRated(rated: Boolean) {
        ratedCached = rated
        AppPreferences.factory.getInstance(context).putBoolean2("pi_ru_c", rated)
    }

    fun setLastRateUsTime(millis: Long) {
        lastRateUsTime = millis
        AppPreferences.factory.getInstance(context).putLong2("pl_ru_lst", millis)
    }

    // Whether the rate prompt for the given trigger bit may be shown now.
    fun canShowPrompt(mask: Int): Boolean {
        if (!isRateEnabled) return false
        if (getRatedCached() && AppSettings.getInstance(context).isFiveStarred()) return false
        // A total of four recorded triggers ends all prompting, because recordShown adds one to
        // this count for each trigger.
        if (getShowCount() >= 4) return false
        // Each trigger bit is offered at most once. It must already be set in the mask by
        // recordSession and must not yet be in the shown states.
        if ((getShownStates() and mask) != 0) return false
        if ((getMask() and mask) == 0) return false
        // On the first same-day hit with the debug pref on, the trigger is consumed and the
        // timed-out flag is stored, which lets canShowInternetPrompt offer a prompt on a later
        // day. Later hits return false without writing anything.
        if (DebugPrefs.getInstance(context).isIhrstilEnabled() && isLastRateToday()) {
            if (!isRateTimedOut()) {
                rateTimedOut = true
                AppPreferences.factory.getInstance(context).putBoolean2("pb_ir_to", true)
                recordShown(mask)
            }
            return false
        }
        // Besides recording the trigger with a timestamp, this path sets a flag in AppSettings
        // through setIlrFri before returning false.
        if (suppressPrompt) {
            recordDismissed(mask)
            AppSettings.getInstance(context).setIlrFri(true)
            return false
        }
        return true
    }

    /**
     * Checks triggers from bit 16 down and stops at the first true. canShowPrompt can record a
     * trigger on its false paths, so this call can change stored state even when it returns false.
     * For example, while suppressPrompt is set, one call can consume several due bits.
     */
    fun canShowAny(): Boolean =
        canShowPrompt(16) || canShowPrompt(8) || canShowPrompt(4) || canShowPrompt(2) || canShowPrompt(1)

    /** Whether a prompt held back earlier on the same day is still due. */
    fun canShowInternetPrompt(): Boolean =
        isRateEnabled && !AppSettings.getInstance(context).isFiveStarred() && !isLastRateToday() && isRateTimedOut()

    /** Shows the rate dialog for trigger 8 or 4 if one is due and records it. */
    fun tryShowRatePrompt(fm: FragmentActivity): Boolean {
        // Trigger 8 is tried first, so when both are due, only 8 is shown and recorded in this
        // call. Recording happens right after the dialog is shown, not after the user acts on it.
        if (canShowPrompt(8)) {
            showRateDialog(fm)
            recordDismissed(8)
            return true
        }
        if (canShowPrompt(4)) {
            showRateDialog(fm)
            recordDismissed(4)
            return true
        }
        return false
    }

    /**
     * The getter calls load the stored values if they are not cached yet, so the OR and the
     * increment build on what is already stored.
     */
    fun recordShown(i: Int) {
        shownStates = getShownStates().or(i)
        AppPreferences.factory.getInstance(context).putInt2("pi_ru_ss", getShownStates(), false)
        showCount = getShowCount() + 1
        AppPreferences.factory.getInstance(context).putInt2("pi_ru_sc", getShowCount(), false)
    }

    /**
     * Collects the dialog settings from the activity. Unless rating is off and an RtlLocales
     * locale applies, it then creates the dialog and attaches the star views and listeners.
     * dialogShown and the rate_show event are set even when the dialog is skipped or building it
     * throws.
     */
    fun showRateDialog(activity: Activity, restRateUsListener: RestRateUsListener = RestRateUsListener(), canceledOnTouchOutside: Boolean = true) {
        val logger = object : AdLog(0) {}
        val enabled = isRateEnabled
        val config = PrefsState()

        // A failure while reading the locale counts as left-to-right.
        config.isRtl = run {
            try {
                val code = activity.resources.configuration.locale.language.lowercase()
                code == "ar" || code == "iw" || code == "fa" || code == "ur"
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            }
        }

        // Tests one bit of the application info flags. Together with isRtl, it chooses the star
        // order below.
        config.isFlagged = (activity.applicationInfo.flags and 4194304) == 4194304
        config.storeUrl = "https://play.google.com/store/apps/details?id=${activity.packageName}"
        config.title = activity.resources.getString(R.string.rate_learn_with_fun)
        config.cancelable = canceledOnTouchOutside

        // One adapter instance is shared by createDialog, the click listener and the dismiss
        // listener.
        val rateUsListener = AdLogAdapter(logger)

        val dialog = RateDialog().apply {
            rating = 0
        }

        try {
            // With rating switched off, the dialog is skipped for these locales
            val shouldGo = if (!enabled) {
                // The default locale is checked first, then the resources locale, which may be
                // null.
                if (RtlLocales.isRtl(Locale.getDefault())) false
                else {
                    val locale = activity.resources.configuration?.locale
                    if (locale != null && RtlLocales.isRtl(locale)) false else true
                }
            } else true

            if (shouldGo) {
                // The animator gets its handler, an idle state and the stars list before the
                // dialog exists. The list is filled only after createDialog has created the star
                // views.
                val animator = StarRatingAnimator()
                val stars = ArrayList<View>()
                animator.handler = StarRatingAnimator.AnimationHandler(animator)
                animator.position = -1
                animator.running = false
                animator.views = stars
                dialog.starAnimator = animator

                val dialogLocal = dialog.createDialog(activity, config, animator, rateUsListener)
                dialog.dialog = dialogLocal
                dialog.dialog.setCanceledOnTouchOutside(config.cancelable)

                // For right-to-left text with isFlagged false, the list starts at star5 and ends
                // at star1.
                val listLocal = if (config.isRtl && !config.isFlagged) {
                    listOf(dialog.star5, dialog.star4, dialog.star3, dialog.star2, dialog.star1)
                } else {
                    listOf(dialog.star1, dialog.star2, dialog.star3, dialog.star4, dialog.star5)
                }

                stars.addAll(listLocal)

                dialog.dialog.setOnCancelListener(RateCancelListener())
                dialog.rateButton.setOnClickListener(RateClickListener(dialog, activity, config, rateUsListener))
                dialog.dialog.setOnDismissListener(RateDismissListener(rateUsListener))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialogShown = true
        EventLogger.log("AppRate", "rate_show")
    }

    companion object {
        @Volatile
        private var instance: AppRateManager? = null

        fun getInstance(context: Context): AppRateManager {
            // The volatile read skips locking once the instance is set. The second check inside
            // synchronized stops two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: AppRateManager(context.applicationContext).also { instance = it }
            }
        }

        // Rating is on unless the server flag is "0".
        @JvmStatic
        val isRateEnabled: Boolean get() = ServerConfig.singletonProvider.getInstance().showRate != "0"
    }
}
