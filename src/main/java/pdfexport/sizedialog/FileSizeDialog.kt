/*
 * Shows a bottom sheet where the user picks an export compression level from a SliderState list
 * and then exports, in some cases only after a rewarded ad. bindContent wires the views. When the
 * ad gate is on, it hides the list behind a loading view while an ad preloads; otherwise it
 * applies the current selection at once. handleExportClick either reports the choice to listener
 * straight away or, for a REMOVE_AD badge, shows a rewarded ad and leaves the report to
 * AdRewardListener, which calls updateDailyExportCount. mainHandler, showAdAction and the resume
 * flags are shared between the ad timeout and the lifecycle callbacks.
 */
package pdfexport.sizedialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ads.AdDialogController
import app.ads.AdHolderHelper
import app.ads.SplashAdLoader
import app.actions.MultiCaseRunnable
import app.callbacks4.DialogRunnable
import app.clicklisteners.CancelMoveClickListener
import app.clicklisteners.MultiActionClickListener2
import app.config2.ServerConfig
import app.data.AppSettings
import app.language.LocaleManager
import app.log.ErrorLogger
import app.sync2.ShareClickTask as ActionHandler
import app.sync2.ShareClickTask
import app.util4.AnalyticsLogger
import app.util4.DailyCounter
import app.util4.setThrottledClickListener

import ads.RewardedAdHolder
import ads.ui.DeferredUiTask

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.Q0_2

import analytics.EventLogger
import runnables.InvokeRunnable
import pagesetup.CompressionLevel
import iap.BadgeType
import app.theme.ThemeType

import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

import java.util.Calendar

/**
 * Implements SizeSelectionListener so the SliderState adapter reports each pick back through
 * onSizeSelected.
 */
class FileSizeDialog : BaseBottomSheetFragment(), SliderState.SizeSelectionListener {

    /**
     * Label and size pairs handed to SliderState. It is lateinit, so it must be assigned before
     * the view is bound or bindContent throws.
     */
    lateinit var pdfFileSizeString: List<Pair<String, Float>>
    /**
     * Receives the final choice. It must be assigned before an export click or a finished ad,
     * because both read it without a check.
     */
    lateinit var listener: SizeSelectListener
    var sizeAdapter: SliderState? = null
    /**
     * The view references stay null until bindContent runs, so every use goes through a safe call.
     */
    var sizeWarningText: AppCompatTextView? = null
    var removeAdText: AppCompatTextView? = null
    var primaryButton: View? = null
    var cancelButton: View? = null
    var exportButton: View? = null
    var watchAdButton: AppCompatTextView? = null
    var dismissButton: View? = null
    var removeAdButton: AppCompatTextView? = null
    var isPageResumed = true
    /**
     * Checked in onResume; while it is set, showAdAction runs again each time the dialog resumes.
     */
    var resumeAdPending = false

    /** Whether the dialog is between onResume and onPause. */
    val resumed: Boolean
        get() = isPageResumed

    /** The dialog's content view. */
    fun L0(): View = requireView()
    /**
     * When this is true and the server flag is on, bindContent hides the list behind a loading
     * view while an ad preloads.
     */
    var adGateEnabled = false
    /**
     * Passed to SliderState, and it also blocks the AdDialogController preload in bindContent.
     */
    var adDisabled = false

    /**
     * Rewarded-ad helper that handleExportClick uses for isAdAvailable, show and load.
     */
    val adLoader = AdHolderHelper.getInstance()
    /**
     * Carries the ad timeout. handleExportClick clears all of its callbacks before posting a new
     * one, so at most one timeout from this handler is pending.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Run by the timeouts posted on mainHandler and again from onResume.
     */
    val showAdAction = MultiCaseRunnable(this, 6)

    override fun getTheme(): Int = R.style.ShortBottomSheetTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            // Starts the remote config load early, so the ServerConfig values read in bindContent
            // and handleExportClick may already be present.
            ServerConfig.getInstance().loadRemoteConfig(it)
        }
    }

    /**
     * Looks up every view and attaches click listeners before building the adapter. Because of
     * that order, the buttons work even when the early return below leaves the list empty.
     */
    override fun bindContent(rootView: View, activity: FragmentActivity) {
        AnalyticsLogger.logShare("share_filesize_show")
        sizeWarningText = rootView.findViewById(R.id.size_warning)
        removeAdText = rootView.findViewById(R.id.show_remove_ad)
        cancelButton = rootView.findViewById(R.id.size_cancel)
        primaryButton = rootView.findViewById(R.id.size_export)
        exportButton = rootView.findViewById(R.id.original_export_button)
        dismissButton = rootView.findViewById(R.id.error_dismiss)
        watchAdButton = rootView.findViewById(R.id.watch_ad_button)
        removeAdButton = rootView.findViewById(R.id.remove_ad_button)

        exportButton?.setOnClickListener(
            MultiActionClickListener2(this, 6)
        )

        removeAdButton?.setOnClickListener(
            CancelMoveClickListener(this, 5)
        )

        cancelButton?.setOnClickListener(EmptyClickListener())
        dismissButton?.setOnClickListener(EmptyClickListener())
        // Only English replaces the remove-ad button text with R.string.remove_word; other
        // languages keep the text from the layout.
        if (LocaleManager.getLanguage(activity) == ThemeType.EN) {
            removeAdButton?.setText(R.string.remove_word)
        }

        // Export and watch-ad are both registered through setThrottledClickListener with a 600 ms
        // interval and a ShareClickTask with argument 1.
        primaryButton?.let {
            setThrottledClickListener(it, 600L, ActionHandler(1, this, activity))
        }

        watchAdButton?.let {
            setThrottledClickListener(it, 600L, ShareClickTask(1, this, activity))
        }

        // Stops here when the fragment has no activity, which leaves the list without an adapter
        // or layout manager.
        val appContext = this.activity ?: return

        val sizeList: RecyclerView? = rootView.findViewById(R.id.filesize_list)
        val loadingView: View? = rootView.findViewById(R.id.loading)

        loadingView?.let {
            setThrottledClickListener(it, 600L, Q0_2(2))
        }

        // Built from pdfFileSizeString and adDisabled. Its codeW flag gates the size analytics
        // here and in handleExportClick.
        sizeAdapter = SliderState(activity, pdfFileSizeString, adDisabled, this)
        sizeList?.adapter = sizeAdapter
        sizeList?.layoutManager = LinearLayoutManager(activity)

        if (sizeAdapter?.codeW == true) {
            AnalyticsLogger.logFileSize("share_size_show")
        }

        // Gate path: the list turns invisible, the loading view appears, and all four action
        // buttons are disabled and dimmed to 0.5.
        if (adGateEnabled && ServerConfig.getInstance().isSfEnabled(appContext)) {

            sizeList?.visibility = View.INVISIBLE
            loadingView?.visibility = View.VISIBLE

            exportButton?.isEnabled = false
            primaryButton?.isEnabled = false

            exportButton?.alpha = 0.5f
            primaryButton?.alpha = 0.5f

            watchAdButton?.isEnabled = false
            removeAdButton?.isEnabled = false

            watchAdButton?.alpha = 0.5f
            removeAdButton?.alpha = 0.5f

            val needSplashAd = !SplashAdLoader.getInstance().hasAd(appContext)

            // Preloads through AdDialogController only when neither singleton has an ad ready or
            // loading and ads are not disabled, so this dialog never starts a second load.
            if (needSplashAd &&
                !AdDialogController.getInstance().hasAd(appContext) &&
                !SplashAdLoader.getInstance().isLoading &&
                !AdDialogController.getInstance().isLoading &&
                !adDisabled
            ) {
                AdDialogController.getInstance().loadAd(appContext)
            }

            // DialogRunnable receives the list and loading view after 2000 ms, whether or not the
            // preload has finished.
            Handler(Looper.getMainLooper()).postDelayed(
                DialogRunnable(sizeList, loadingView, this, 2),
                2000L
            )

        } else {

            sizeList?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE

            // Applies the preselected entry at once, so the warning and watch-ad text match it
            // before the user touches the list. For example, a preselected value of 22000f shows
            // the low warning.
            sizeAdapter?.let {
                val selectedPair = it.pageSizes[it.selectedEnumPosition]
                onSizeSelected(selectedPair.second, it.selectedBadge)
            }
        }
    }

    /**
     * Handles an export tap. Only an adapter with codeW set and a REMOVE_AD badge takes the ad
     * path; every other case reports the choice now. The sheet is expanded at the end on the
     * direct path, and by the reward listener on the ad path.
     */
    fun handleExportClick() {
        sizeAdapter?.let {
            if (it.codeW) {
                // Exhaustive over CompressionLevel, so adding a level stops compilation until a
                // suffix is given here.
                val suffix = when (it.selectedSize) {
                    CompressionLevel.ORIGINAL -> "original"
                    CompressionLevel.MEDIUM -> "medium"
                    CompressionLevel.SMALL -> "small"
                }

                // The event name combines badge and size; for example, REMOVE_AD with SMALL logs
                // export_ad_click_small.
                when (it.selectedBadge) {
                    BadgeType.SUBSCRIBE -> AnalyticsLogger.logFileSize("export_trial_click_$suffix")
                    BadgeType.REMOVE_AD -> AnalyticsLogger.logFileSize("export_ad_click_$suffix")
                    BadgeType.FREE -> AnalyticsLogger.logFileSize("export_nolimit_click_$suffix")
                }

                if (it.selectedBadge == BadgeType.REMOVE_AD) {

                    // Switches to cancel and dismiss before any ad work. These stay visible if
                    // activity is null, because the return below still runs.
                    cancelButton?.visibility = View.VISIBLE
                    primaryButton?.visibility = View.GONE

                    dismissButton?.visibility = View.VISIBLE
                    watchAdButton?.visibility = View.GONE

                    run appContext@{
                        val appContext = activity ?: return@appContext

                        val serverConfig = ServerConfig.getInstance()
                        DebugPrefs.initialize(appContext)

                        // Seconds to wait for the ad; falls back to 6 when unset or invalid.
                        val timeoutMs = when (serverConfig.interstitialAltValue.length) {
                            0 -> 6
                            else ->
                                try { serverConfig.interstitialAltValue.toInt() }
                                catch (e: Exception) {
                                    ErrorLogger.logError("glvalt", e)
                                    6
                                }
                        } * 1000L

                        // The same listener is passed to show and wrapped in the request for load,
                        // so either route ends in AdRewardListener.onResult.
                        val rewardListener = AdRewardListener(this, appContext)
                        val adRequest = AdLaunchRequest(appContext, this, rewardListener)

                        EventLogger.logEvent("ad_page", "watch_ad_click")
                        if (adLoader.isAdAvailable()) {
                            val shown = adLoader.show(
                                appContext,
                                rewardListener
                            )

                            // A failed show restores the export and watch-ad buttons, starts a
                            // fresh load and posts showAdAction with argument 3 after timeoutMs.
                            if (!shown) {
                                primaryButton?.visibility = View.VISIBLE
                                cancelButton?.visibility = View.GONE

                                watchAdButton?.visibility = View.VISIBLE
                                dismissButton?.visibility = View.GONE

                                adLoader.load(appContext, adRequest)
                                // Clears every pending callback on mainHandler first, so repeated
                                // taps leave only the newest timeout.
                                mainHandler.removeCallbacksAndMessages(null)
                                mainHandler.postDelayed(InvokeRunnable(showAdAction, 3), timeoutMs)

                            } else {
                                AnalyticsLogger.logWatchAd("watch_ad_success")
                            }

                        } else {
                            // No ad is ready, so the dialog enters its waiting state: both action
                            // buttons are dimmed and disabled and the adapter's default icons are
                            // switched off until AdRewardListener restores them on failure.
                            cancelButton?.visibility = View.VISIBLE
                            primaryButton?.visibility = View.GONE

                            exportButton?.alpha = 0.5f
                            exportButton?.isEnabled = false

                            dismissButton?.visibility = View.VISIBLE
                            watchAdButton?.visibility = View.GONE

                            removeAdButton?.alpha = 0.5f
                            removeAdButton?.isEnabled = false

                            sizeAdapter?.apply {
                                defaultIcons = false
                                notifyDataSetChanged()
                            }

                            adLoader.load(appContext, adRequest)
                            mainHandler.removeCallbacksAndMessages(null)
                            // Same timeout as the failed-show case, but the runnable gets argument
                            // 1 instead of 3.
                            mainHandler.postDelayed(InvokeRunnable(showAdAction, 1), timeoutMs)
                        }
                    }
                    // Returns without calling listener. For this badge the choice is reported by
                    // updateDailyExportCount after the ad callback.
                    return
                }
            }

            // Other badges, or an adapter with codeW false, report the chosen size and badge
            // immediately.
            listener.onSelected(it.selectedSize, it.selectedBadge)
        }

        // Also runs when sizeAdapter is null, so the sheet still expands.
        expandSheet()
    }

    override fun onPause() {
        super.onPause()
        // Read through resumed; kept false between onPause and onResume.
        isPageResumed = false
    }

    override fun onResume() {
        super.onResume()
        isPageResumed = true

        // resumeAdPending is not cleared here, so showAdAction runs on every resume while it stays
        // set.
        if (resumeAdPending) {
            showAdAction.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Throws if dialog is not a BottomSheetDialog. The catch logs it, and the resize and
            // deferred task are skipped.
            val sheetDialog = dialog as BottomSheetDialog
            val bottomSheet = sheetDialog.delegate
                .findViewById<View>(R.id.design_bottom_sheet)
            // Lets the sheet wrap its content instead of using the height from the theme.
            bottomSheet?.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            // Posted to the view's message queue, so DeferredUiTask runs after onStart returns.
            view?.post(DeferredUiTask(this, 2))
        } catch (e: Exception) {
            ErrorLogger.logError("osdofff", e)
        }
    }

    /**
     * Updates the warning line, the remove-ad notice and the watch-ad label for a newly picked
     * entry. Any exception is logged and leaves the earlier texts in place.
     */
    override fun onSizeSelected(level: Float, iapSubType: BadgeType) {
        val appContext = activity ?: return
        try {
            // Above 25600 the high warning is used; above 20480 up to 25600 the low one; 20480 or
            // less hides the warning. For example, 22000 picks the low warning.
            if (level > 25600f) {
                val warnMsg = appContext.getString(R.string.size_warning_high)
                // Strips the bold tags and colours the text between them. For "Too <b>big</b>
                // file", startIndex is 4; after the first removal "</b>" sits at 7, so the span
                // covers "big" in "Too big file". If either tag is missing, indexOf gives -1 and
                // setSpan throws into the catch.
                val startIndex = warnMsg.indexOf("<b>")
                var msg = warnMsg.replace("<b>", "")
                val endIndex = msg.indexOf("</b>")
                msg = msg.replace("</b>", "")
                val spannable = SpannableString(msg)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#D8483F"))
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sizeWarningText?.text = spannable
                sizeWarningText?.visibility = View.VISIBLE

            } else if (level > 20480f) {
                val warnMsg = appContext.getString(R.string.size_warning_low)
                val startIndex = warnMsg.indexOf("<b>")
                var msg = warnMsg.replace("<b>", "")
                val endIndex = msg.indexOf("</b>")
                msg = msg.replace("</b>", "")
                val spannable = SpannableString(msg)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#D8483F"))
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sizeWarningText?.text = spannable
                sizeWarningText?.visibility = View.VISIBLE

            } else {
                sizeWarningText?.visibility = View.GONE
            }

            // A count of 1 for today means the first export of the day; any other count, including
            // zero, selects the "again" label below.
            val firstOfDay = DailyCounter.getTodayCount(appContext) == 1
            if (iapSubType == BadgeType.REMOVE_AD && firstOfDay) {
                // Runs after the warning block, so for a first REMOVE_AD pick it overrides any
                // warning just shown.
                sizeWarningText?.visibility = View.GONE
                removeAdText?.visibility = View.VISIBLE
            } else {
                removeAdText?.visibility = View.GONE
            }

            watchAdButton?.text =
                if (firstOfDay && iapSubType == BadgeType.REMOVE_AD) {
                    context?.getString(R.string.watch_ad_button_font)
                } else {
                    context?.getString(R.string.watch_ad_button_again)
                }

        } catch (e: Exception) {
            ErrorLogger.logError("ofssttg", e)
        }
    }

    /**
     * Receives the chosen compression and badge. It is called directly on a non-ad export and from
     * updateDailyExportCount after an ad.
     */
    interface SizeSelectListener {
        fun onSelected(compression: CompressionLevel, sizeKb: BadgeType)
    }

    /**
     * Same handling as AdRewardListener: success records the export and expands the sheet, and
     * failure restores the buttons and the default icons.
     */
    class AdResultListener(
        private val fragment: FileSizeDialog,
        private val context: FragmentActivity
    ) : RewardedAdHolder.RewardedListener {

        override fun onResult(success: Boolean) {
            if (success) {
                updateDailyExportCount(true, context, fragment.listener)
                fragment.expandSheet()

            } else {
                fragment.cancelButton?.visibility = View.GONE
                fragment.primaryButton?.visibility = View.VISIBLE

                fragment.exportButton?.alpha = 1.0f
                fragment.exportButton?.isEnabled = true

                fragment.dismissButton?.visibility = View.GONE
                fragment.watchAdButton?.visibility = View.VISIBLE

                fragment.removeAdButton?.alpha = 1.0f
                fragment.removeAdButton?.isEnabled = true

                fragment.sizeAdapter?.apply {
                    defaultIcons = true
                    notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        /**
         * Reports a choice to listener and, on success, bumps the per-day export count kept in
         * AppSettings.ssAct.
         */
        fun updateDailyExportCount(
            success: Boolean,
            context: Context,
            listener: SizeSelectListener
        ) {
            // Reports MEDIUM with REMOVE_AD to the listener before the success check, so it runs
            // even when success is false.
            listener.onSelected(CompressionLevel.MEDIUM, BadgeType.REMOVE_AD)

            if (success) {
                val storage = AppSettings.FACTORY.getInstance(context)
                val dateKey = storage.ssAct

                // Stored as "<millis>-<count>"; the count restarts on a new day.
                try {
                    // A stored value with no dash counts as no record, and the count starts at 1.
                    if (dateKey.contains("-")) {
                        val storedDate = dateKey.split("-")
                        val currentMillis = System.currentTimeMillis()
                        // A non-numeric time or an empty count part makes toLong or toInt throw
                        // into the catch, which leaves the stored value unchanged.
                        val storedMillis = storedDate[0].toLong()

                        val currentCal = Calendar.getInstance()
                        currentCal.timeInMillis = currentMillis

                        val storedCal = Calendar.getInstance()
                        storedCal.timeInMillis = storedMillis

                        // Indices 6, 2 and 1 are Calendar.DAY_OF_YEAR, MONTH and YEAR, compared in
                        // the device's default time zone. Any difference starts a new day.
                        if (currentCal[6] != storedCal[6] ||
                            currentCal[2] != storedCal[2] ||
                            currentCal[1] != storedCal[1]
                        ) {
                            // On a new day the count restarts at 1 with the current time.
                            val newKey = "${System.currentTimeMillis()}-1"
                            context.let {
                                AppSettings.FACTORY.getInstance(it)
                                    .ssAct = newKey
                            }
                        } else {
                            // Same day: the count goes up by one and the timestamp is refreshed,
                            // so "<earlier today>-3" becomes "<now>-4".
                            val count = storedDate[1].toInt() + 1
                            val newKey = "${System.currentTimeMillis()}-$count"
                            context.let {
                                AppSettings.FACTORY.getInstance(it)
                                    .ssAct = newKey
                            }
                        }
                    } else {
                        val firstKey = "${System.currentTimeMillis()}-1"
                        context.let {
                            AppSettings.FACTORY.getInstance(it)
                                .ssAct = firstKey
                        }
                    }
                } catch (e: Exception) {
                    // Parse and storage errors are logged here and do not reach the caller.
                    ErrorLogger.logError("urvsa", e)
                }
            }
        }
    }
}
