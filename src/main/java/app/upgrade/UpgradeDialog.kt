/*
 * Shows a bottom sheet over a status-bar activity and exposes UpdateConfig values, passing itself
 * to buildUpdateEventKey when logging. show() displays the sheet, logs a popup event and calls the
 * listener's onOpen. The display path forces the expanded state and styles the navigation bar by
 * orientation; in landscape it also caps the sheet width. Helpers turn a <b>…</b> pair in a
 * message into styled spans and keep a persisted random limit that rises over time.
 */
package app.upgrade

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.WindowInsetsController
import androidx.core.content.ContextCompat
import premium.upgrade.ConfigManager
import java.util.Locale
import kotlin.math.floor
import upgrade.model.SheetConfig
import app.ads2.BaseStatusBarActivity
import app.util4.AnalyticsLogger
import app.util4.buildUpdateEventKey
import upgrade.AdController
import upgrade.UpgradeHelper
import upgrade.UserPrefs
import app.language.AppPreferences as Prefs

/**
 * pageLimit doubles as triggerType, and hostContext is also exposed as hostActivity.
 */
class UpgradeDialog(
    val hostContext: BaseStatusBarActivity,
    val upgradeInfo: UpgradeHelper?,
    val config: SheetConfig,
    override val pageLimit: Int,
    val listener: SheetListener?,
    val upgradeCheck: AdController
) : BottomSheetDialog(hostContext, 2132018010), UpdateConfig {

    /**
     * Refers to the same activity as hostContext; both names are used below.
     */
    val hostActivity: BaseStatusBarActivity = hostContext

    override var label: String = "A"

    override var currentProgress: Int = 0

    var iconView: AppCompatImageView? = null
    var titleView: AppCompatTextView? = null
    var messageView: AppCompatTextView? = null
    var buttonView: AppCompatTextView? = null
    /** The pulsing update button area. (Its JVM setter is renamed: Dialog has setContentView(View).) */
    @set:JvmName("assignContentView")
    var contentView: View? = null
    var animationView: LottieAnimationView? = null
    var recyclerView: RecyclerView? = null
    var sheetAdapter: SheetAdapter? = null

    override val abGroup: String get() = config.abGroup

    /**
     * Recomputed on every read: ConfigManager is initialized first, then its factory supplies the
     * language for the host activity.
     */
    override val language: String
        get() {
            val manager = ConfigManager.get()
            manager.ensureInitialized()
            return manager.config.factory.getLanguage(hostActivity)
        }

    /** 1 when the home screen opened the sheet by itself, 2 from the settings. */
    override val triggerType: Int get() = pageLimit

    override val versionCode: Int get() = config.versionCode

    var rootView: View? = null
    var initialized: Boolean = true

    /**
     * Uses the same initialize-then-query pattern as language, returning the factory's limit text.
     */
    override val formattedCount: String
        get() {
            val manager = ConfigManager.get()
            manager.ensureInitialized()
            return manager.config.factory.getLimitText(hostActivity)
        }

    /**
     * Picks and stores a new random limit above the stored one (default 100_000),
     * moving at most a fifth of the remaining way towards 130_000.
     */
    fun generateRandomLimit(): Int {
        // The cache lives on the UserPrefs instance and is loaded from the pi_udsmu key only while
        // it is null.
        val prefs = UserPrefs.factory[hostActivity]
        if (prefs.cachedLimit == null) {
            prefs.cachedLimit = Prefs.factory[prefs.context].sharedPreferences.getInt("pi_udsmu", 100_000)
        }
        val minLimit = prefs.cachedLimit ?: 100_000

        // With minLimit 100_000 the step is floor(30_000 * 0.2) = 6_000, so the new limit falls in
        // 100_001..106_000. At 129_996 the step is floor(0.8) = 0.
        val performanceCount = floor((130_000 - minLimit) * 0.20f).toInt()
        val performanceCount2 = performanceCount + minLimit
        var randomLimit = minLimit
        // A zero step would make the range minLimit+1..minLimit empty, and random() on an empty
        // range throws, so the current limit is kept instead.
        if (minLimit != performanceCount2) {
            randomLimit = (minLimit + 1..performanceCount2).random()
        }

        // The new value is written both to the in-memory cache and to pi_udsmu, so the next call
        // starts from it.
        val finalPrefs = UserPrefs.factory[hostActivity]
        finalPrefs.cachedLimit = randomLimit
        Prefs.factory[finalPrefs.context].putInt("pi_udsmu", randomLimit, false)
        return randomLimit
    }

    /**
     * Adjusts the width of the dialog in landscape mode.
     */
    fun adjustWidth() {
        // Any exception is printed and swallowed. The navigation bar style is reapplied before
        // resizing.
        runCatching {
            applyNavigationBarStyle()
            // If the Material sheet container is absent, nothing is resized.
            val sheetView = findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@runCatching
            sheetView.layoutParams?.let { layoutParams ->
                val wm = sheetView.context.resources.displayMetrics.widthPixels
                val h = sheetView.context.resources.displayMetrics.heightPixels
                // Width becomes the smaller screen dimension; for example, a 2400x1080 landscape
                // screen gives 1080 px.
                layoutParams.width = if (wm > h) h else wm
            }
        }.getOrElse { it.printStackTrace() }
    }

    /**
     * Applies dynamic styling based on orientation.
     */
    fun applyNavigationBarStyle() {
        runCatching {
            val activity = hostContext
            // In portrait the navigation bar gets light-style icons and one color resource; any
            // other orientation clears that flag and uses a second color.
            val isPortrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            window?.apply {
                if (isPortrait) {
                    // API 30 and above uses WindowInsetsController; older versions set or clear
                    // the light-navigation bit in systemUiVisibility.
                    if (Build.VERSION.SDK_INT >= 30) {
                        decorView.windowInsetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                    } else {
                        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                    navigationBarColor = ContextCompat.getColor(activity, 2131099835)
                } else {
                    if (Build.VERSION.SDK_INT >= 30) {
                        // An appearance of 0 with the light-bar mask clears only that bit and
                        // leaves the other appearance flags alone.
                        decorView.windowInsetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                    } else {
                        decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                    }
                    navigationBarColor = ContextCompat.getColor(activity, 2131099834)
                }
            }
        }.getOrElse { it.printStackTrace() }
    }

    /**
     * Applies color, a 1.125x size and bold to the text between the first <b> and </b>. If either
     * tag is missing, the index goes negative, setSpan throws and the catch returns the input
     * unchanged, tags included.
     */
    fun applyBoldSpans(input: String): CharSequence {
        val message = input.toString()
        return try {
            val boldStart = message.indexOf("<b>")
            // Subtracting the three characters of the removed opening tag maps the closing tag's
            // index into the cleaned string. For example, "Get <b>more</b> now" gives 4..8, which
            // covers "more".
            val boldEnd = message.indexOf("</b>") - 3
            // Every tag is removed from the text, but only the first pair is styled.
            val cleaned = message.replace("<b>", "").replace("</b>", "")

            SpannableString(cleaned).apply {
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(hostActivity, 2131099840)),
                    boldStart, boldEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                setSpan(
                    RelativeSizeSpan(1.125f),
                    boldStart, boldEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    boldStart, boldEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        } catch (e: Throwable) {
            // Ensures ConfigManager is initialized, prints the error, and falls back to the raw
            // input.
            val manager = ConfigManager.get()
            manager.ensureInitialized()
            manager.config.factory
            e.printStackTrace()
            input
        }
    }

    /**
     * Returns the input untouched when there is no opening tag, and otherwise applies only the
     * color span, without size or bold. A missing </b> still ends in the catch and returns the raw
     * input.
     */
    fun applyBoldIfPresent(input: String): CharSequence {
        val message = input.toString()
        return if (!message.contains("<b>")) {
            input
        } else {
            try {
                val boldStart = message.indexOf("<b>")
                val boldEnd = message.indexOf("</b>") - 3
                val cleaned = message.replace("<b>", "").replace("</b>", "")

                SpannableString(cleaned).apply {
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(hostActivity, 2131099840)),
                        boldStart, boldEnd,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            } catch (e: Throwable) {
                val manager = ConfigManager.get()
                manager.ensureInitialized()
                manager.config.factory
                e.printStackTrace()
                input
            }
        }
    }

    /**
     * Safe wrapper around `super.show()`.
     */
    fun showSafely() {
        // isFinishing is read from the host activity, so nothing is shown over a finishing
        // activity. Errors raised while showing are printed rather than thrown.
        with(hostContext) {
            if (!isFinishing) runCatching {
                // This calls BottomSheetDialog's show directly, bypassing the override, so logging
                // and onOpen run only from show().
                super.show()
                this@UpgradeDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                    // Opens the sheet fully expanded rather than in the collapsed state.
                    BottomSheetBehavior.from(it).apply { state = BottomSheetBehavior.STATE_EXPANDED }
                }
                applyNavigationBarStyle()
                // adjustWidth reapplies the navigation bar style, so in landscape that styling
                // runs twice.
                if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    adjustWidth()
                }
            }.getOrElse {
                it.printStackTrace()
            }
        }
    }

    /**
     * The event is logged and onOpen is called after showSafely returns, whether or not the sheet
     * actually appeared.
     */
    override fun show() {
        showSafely()
        val manager = ConfigManager.get()
        manager.ensureInitialized()
        manager.config.factory
        AnalyticsLogger.logPopup(buildUpdateEventKey(this, "show"))
        listener?.onOpen()
    }

    override fun dismiss() {
        try {
            // Exceptions from the framework dismiss are printed and swallowed, so callers never
            // see them.
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Converts a number into a formatted string with thousands separator.
         */
        @JvmStatic
        fun formatCount(value: Int): String {
            // Inserts exactly one separator: 106000 gives "106,000" and 999 gives "0,999", but
            // 1234567 gives "1234,567". Locale.ENGLISH keeps the zero-padded remainder in ASCII
            // digits.
            val thousands = value / 1000
            val remainder = value % 1000
            return "$thousands" + "," + "%03d".format(Locale.ENGLISH, remainder)
        }
    }
}
