/*
 * Runs the filter step for a scanned document. The session's current document supplies the pages,
 * which appear in a ViewPager2, and a horizontal strip below offers filters; Done saves the
 * filtered pages. onCreate drops pages whose file is gone and picks a default filter, using
 * SUPER_AUTO when offline. It then builds FilterAdapter2 for the pager and FilterAdapter for the
 * strip, and later changes go through those two adapters and their per-path maps. A filter pick
 * gives each affected file a new filter instance and starts one applyJob; AI filters (SuperMivoRa)
 * also start jobs for off-screen pages, tracked in aiRequests and NetTaskRegistry by page path.
 * Done checks storage, network, subscription and paywall before SaveFilteredPagesTask runs, and
 * the premium banner, paywall and remove-AI dialog fields go into the saved state and are read
 * back in onCreate.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import androidx.core.content.ContextCompat
import actions.FocusRunnable
import actions.PreloadCallback
import ai.file.model.AiDocument
import ai.file.model.AiFile
import imagefilter.SuperMivoRa
import app.mivora.NetTaskRegistry
import analytics.EventLogger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import app.iap.IapRepo
import com.airbnb.lottie.LottieAnimationView
import dialogs.ErrorDialog
import dialogs.ProcessingDialog
import document.ActionType
import document.CaptureMode
import document.AiDocumentType
import doctype.DocumentTypes
import document.DocumentGroup
import app.editdata.FilterData
import filterkit.AiRequestCompletion
import app.filter.ui.BackgroundTaskRunnable
import app.filter.ui.PaperScanSetupRunnable
import filterkit.BannerUpdateRunnable
import app.filter.ui.BottomOffsetLayoutListener
import filterkit.FilterListRefresher
import filterkit.FilterTypes
import app.filter.ui.finishUnchangedFilterCoroutine
import filterkit.LoadDocumentTask
import app.filter.ui.NetworkCheckCallback
import filterkit.PageFilterSync
import app.filter.ui.LayoutWaitListener
import app.filter.ui.RenameClickListener
import filterkit.SaveFilteredPagesTask
import filterkit.TemplateRefreshRunnable
import filterkit.ThumbnailScrollRunnable
import app.filter.ui.TipBubbleController
import app.filter.ui.LazyViewSupplier
import filtertype.FilterFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import banner.BannerActionClick
import ai.document.actions.ActivityToggleClickListener
import ai.document.actions.ViewClickDispatcher
import ai.document.actions.ViewClickHandler
import app.actions.ActionHandler2
import app.click.SettingsToggleLambda
import app.click.ViewClickHandler2
import app.clicklisteners.MultiActionClickListener
import app.details.menu.ActionLambda
import app.details.menu.OptionLambda
import app.details.menu.SheetLambda
import app.filter.ui.ActionClickListener2
import app.filter.ui.ClickDispatcher
import app.filter.ui.FilterActivityHolder
import app.filter.ui.MenuClickListener
import app.filter.ui.TextInputFragment
import app.ui.motion.ViewActionRunnable
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.ai.document.createCropFile
import app.ai.document.rotateAiDocumentExif
import kotlinx.coroutines.launch
import ocr.RecognizeConfig
import pages.ActionsStateRunnable
import paywall.PaywallResultCallback
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.PaperScanLayout
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugTracker
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView
import preload.ExitAdLoader
import preload.ResultAdLoader
import premium.NoNetworkDialog
import premium.RemoveAiDialog
import app.config2.ServerConfig
import restore2.CreateRestoreRepo
import session.DocumentSession
import session.loadFiles
import session.fromCameraTemp
import app.data.AppSettings
import app.data.FileDataRepo
import state.FilterPageState
import app.language.AppPreferences
import app.callbacks5.SubscriptionChangeObserver
import tasks.ActivityTask
import tasks.BannerRunnable
import app.util4.setThrottledClickListener
import util.IconSpan
import app.util4.NetworkMonitor
import android.widget.Toast
import util.UvTracker
import app.thumbnail.ThumbnailEntry
import java.io.IOException
import java.util.Locale
import kotlin.math.ceil
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.mivora.ImageTasks
import app.cachefile.CacheFileHelper
import app.cachefile.persistAdjustMivoRaResult
import app.filter.BaseGroupFilter
import filtertype.FilterType2
import app.log.ErrorLogger
import app.util4.AnalyticsLogger
import kotlinx.coroutines.CancellationException

/**
 * Also listens to the filter strip: picks reach the onFilterSelected override. Most fields are
 * view references found in onCreate and stay null if it returns early because no usable page
 * exists. Many methods read currentPage against pageFiles, so both must stay in step with the
 * pager.
 */
class FilterActivity : BaseStatusBarActivity(), FilterAdapter.Listener {
    var titleView: AppCompatTextView? = null
    var pageCounter: AppCompatTextView? = null
    var titleIconView: View? = null
    var idCardHintView: View? = null
    var idCardInfoText: AppCompatTextView? = null
    var nextButton: View? = null
    var prevButton: View? = null
    var pager: ViewPager2? = null
    var thumbnailList: RecyclerView? = null
    var toolContainer: View? = null
    @JvmField
    var toolImage: AppCompatImageView? = null
    var toolText: AppCompatTextView? = null
    var firstActionView: View? = null
    var firstActionIcon: AppCompatImageView? = null
    var firstActionLabel: AppCompatTextView? = null
    var secondActionView: View? = null
    var secondActionIcon: AppCompatImageView? = null
    var secondActionLabel: AppCompatTextView? = null
    var thirdActionView: View? = null
    var scanTip: ScanTipView? = null
    var doneButton: View? = null
    var doneLottie: LottieAnimationView? = null
    var adjustBottomView: AdjustFilterBottomView? = null
    var adjustOverlay: View? = null
    var paperLayout: PaperScanLayout? = null
    var progressDialog: ProcessingDialog? = null
    var loadingDialog: ProcessingDialog? = null
    @JvmField
    var pagerAdapter: FilterAdapter2? = null
    var thumbnailAdapter: FilterAdapter? = null
    /**
     * Stays null when the entry type is 204, because onCreate only maps other values. Code that
     * asks for captureMode or actionType therefore sees null on that path and takes its non-ID,
     * non-normal branches.
     */
    var documentType: AiDocumentType? = null
    /**
     * Raw value of the "ei_ft" extra. The value 204 selects a separate path: documentType stays
     * null, autoFilterPending starts false, and Done finishes without saving unless hasChanges was
     * set.
     */
    var entryType = AiDocumentType.TYPE_CREATE_NEW.code
    /**
     * ID card template from AppSettings.getFic(), shown in the header and handed to FilterAdapter2
     * for the ID view modes; request 105 with result 3102 reloads it.
     */
    var idCardInfo: DocumentGroup? = null
    var sourceBatch: AiDocument? = null
    @JvmField
    var pageFiles: ArrayList<AiFile> = ArrayList()
    @JvmField
    val idCardResults = HashMap<String, ThumbnailEntry>()
    /**
     * Type of the most recent selection; onDoneClick falls back to defaultFilterType while it is
     * null.
     */
    var activeFilter: FilterType2? = null
    /**
     * Assigned only in onCreate once valid pages exist, and reassigned for entry type 204; reading
     * it before that throws UninitializedPropertyAccessException.
     */
    lateinit var defaultFilterType: FilterType2
    var bannerAnchor: View? = null
    @JvmField
    var currentPage = 0
    /**
     * Set once any page other than 0 is selected; the back analytics use it to report multi-page
     * batches nobody swiped through.
     */
    var userSwipedPages = false
    /**
     * Counts edit taps on ID cards; only the first tap (count 1) passes true to
     * CropActivity.startMultiFromFilter.
     */
    var idCardEditCount = 0
    /**
     * While true, the navigation buttons and tool row stay hidden and onCreate posts
     * PaperScanSetupRunnable. It is cleared for entry type 204, for normal documents and by crop
     * results 317 and 319; it also stops onFilterSelected from showing the AI spinner.
     */
    var autoFilterPending = true
    var showEntryAnimation = false
    var paywallAbTest: Boolean? = null
    var ocrEnabled = false
    /**
     * True when the view mode is 3 (the ID card types), and also through the autoFilterEnabled
     * setter. A filter pick is then applied to every page, and AI picks start background requests.
     */
    var batchFilterMode = false
    /**
     * The first onPageSelected call, made when the pager first selects its page, only sets this
     * flag, so the filter sync and nav button refresh start with real page changes.
     */
    var firstPageSeen = false
    var ocrFinished = false
    /**
     * Only read for entry type 204: rotations, filter picks, adjust changes and crop results set
     * it, and Done with no changes finishes without saving.
     */
    var hasChanges = false
    var backgroundTask: ActivityTask? = null
    var fromCameraTemp = false
    /**
     * The one running filter application. Each new pick, rotation, Done or crop result cancels it,
     * and the extension drops its result unless it is still this job.
     */
    var applyJob: Job? = null
    /**
     * Each rotation chains a new crop job after the previous one, so rapid turns write crop files
     * in order.
     */
    var cropJob: Job? = null
    /**
     * Background AI jobs for pages not shown, keyed by path. An entry is stale once its page holds
     * a different filter instance (pruneAiRequests).
     */
    val aiRequests = HashMap<String, BackgroundAiRequest>()
    /**
     * Path of a page that wants background AI but whose holder was not ready; onPageSelected
     * retries while this is set.
     */
    var pendingSelectedPath: String? = null
    /**
     * AI failure that arrived while the screen was not resumed. onResume replays it only if the
     * same page is still shown with the same filter instance.
     */
    var pendingAiFailure: PendingAiFailure? = null
    /** Runs once, when page 0's first automatic result comes in (FilterAdapter2.applyFilterResult). */
    var gestureHandler: Runnable? = null
    /**
     * Filter instance whose failure was last reported, so a second report for it shows no second
     * toast. Every new pick clears it.
     */
    var failedFilter: BaseGroupFilter? = null
    var networkMonitor: NetworkMonitor? = null
    var premiumStateListener: SubscriptionChangeObserver? = null
    var premiumBanner: View? = null
    var bannerImage: AppCompatImageView? = null
    var bannerAnimation: LottieAnimationView? = null
    var bannerText: AppCompatTextView? = null
    var bannerHintText: AppCompatTextView? = null
    var bannerActionText: AppCompatTextView? = null
    var applyTipController: TipBubbleController? = null
    /**
     * Carries the banner timers. Its removeCallbacksAndMessages(null) calls clear everything
     * queued here, so work posted to it can be dropped by a failure, a removal or an AI pick.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Number of returns from the Done paywall (action 2) without a subscription. Any value above 0
     * enables the remove variant of the banner and the one-time remove dialog in onDoneClick.
     */
    var paywallReturnCount = 0
    var premiumRemoveBannerEnabled = false
    /**
     * While the removal success banner is up, updatePremiumBanner leaves the banner alone; the
     * posted hide timer and new AI picks end it.
     */
    @JvmField
    var removeSuccessBannerShown = false
    var removeDialog: RemoveAiDialog? = null
    /**
     * Pending paywall kind, 0 when none. 1 opens with source "banner_ai" and 3 with "float_ai";
     * any other value, including 2 from Done, uses "filter_ai". onPaywallResult branches on the
     * same values.
     */
    var premiumPaywallAction = 0
    /**
     * Set by onPause while a paywall is pending, so onResume can treat its return as the paywall
     * result and read the subscription state itself.
     */
    var premiumPaywallPaused = false
    /**
     * Handed to SaveFilteredPagesTask; onDoneClick sets it to the opposite of restart.
     */
    var pendingDoneAnimation = false
    /**
     * Records that the remove-AI dialog belongs on screen. It is saved across recreation, and
     * onCreate re-posts the dialog when it is set and no paywall is pending.
     */
    var premiumDialogPending = false
    /**
     * Set by an AI failure to keep the premium banner hidden until the next filter pick clears it.
     */
    var premiumBannerFailureSuppressed = false
    /**
     * User tag ("new" or "old") taken at the first Done. onDoneClick marks the user as having
     * finished a filter before the result is logged, so a fresh getUserTag() would already say
     * "old".
     */
    var filterDoneEntry = ""
    /**
     * True when Done went straight to saving; logDoneResult clears it once any result other than
     * "none" is logged.
     */
    var reportDirectDoneResult = false
    /**
     * Type of the banner last reported as shown, so a banner that stays the same is logged once.
     */
    var visiblePremiumBannerAnalyticsType: String? = null
    var premiumRemoveDialogShowReported = false
    /**
     * Set when a removal switched AI pages to SUPER_AUTO, so the following Done does not count
     * that as a user filter change.
     */
    var filterChangedByPremiumRemove = false
    /**
     * Document id, save flag and type for ResultActivity. When set, onResume starts ResultActivity
     * and finishes this screen.
     */
    var pendingAiResultArgs: Triple<Long, Boolean, AiDocumentType>? = null
    var noNetworkDialog: NoNetworkDialog? = null

    // Only IO failures are handled here; anything else is rethrown
    val ioExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        if (throwable !is IOException) {
            throw throwable
        }
        // Undo the Done state so the user can retry: progress closed, button enabled again, and
        // "error" logged once per session (logDoneResult keeps one event per result name).
        progressDialog?.dismissDialog()
        doneButton?.isEnabled = true
        logDoneResult("error")
        ErrorDialog.create(this).show()
    }

    /**
     * Sends both events only for multi-page batches with auto batch on; the second also requires
     * that no page other than 0 was ever selected.
     */
    fun logBackEvents() {
        val size = pageFiles.size
        if (size > 1 && AppSettings.get(this).isAutoBatch()) {
            AnalyticsLogger.logFilter("filter_auto_batch_back")
        }
        if (!userSwipedPages && pageFiles.size > 1 && AppSettings.get(this).isAutoBatch()) {
            AnalyticsLogger.logFilter("filter_auto_batch_noswipe_back")
        }
    }

    /**
     * Passing null cancels every tracked request. With clearTasks the registry task under each
     * path is also cancelled and removed, as a crop result needs. pruneAiRequests passes false so
     * registry tasks survive. Paths without a request are still cleared from the registry.
     */
    fun cancelAiRequests(paths: Set<String>?, clearTasks: Boolean) {
        // Copied into a new set so removing from aiRequests inside the loop does not change the
        // keys being iterated.
        val targets = paths ?: aiRequests.keys.toSet()
        for (path in targets) {
            val request = aiRequests.remove(path)
            request?.job?.cancel(null)
            if (clearTasks) {
                val tasks = NetTaskRegistry.tasks
                val task = tasks[path]
                task?.cancel()
                tasks.remove(path)
            }
        }
    }

    /**
     * ID cards reopen the crop editor on all pages at the current index. Other documents turn the
     * page left, unless the current page's AI result is still pending.
     */
    fun onLeftActionClick() {
        if (documentType?.captureMode == CaptureMode.ID_CARD) {
            val count = ++idCardEditCount
            CropActivity.startMultiFromFilter(this, pageFiles, currentPage, count == 1, false)
            AnalyticsLogger.logIdCard("IDCard_filter_click_edit")
            return
        }
        if (isAiProcessing()) {
            return
        }
        rotate(false)
        AnalyticsLogger.logFilter("filter_left_click")
    }

    /**
     * Entry type 204 opens the crop editor for the current page alone, passing whether the active
     * filter is AI. ID cards remove a page's result or ask for the text. OCR mode recognizes the
     * page, and otherwise the page turns right. Each non-ID branch does nothing while
     * isAiProcessing() is true.
     */
    fun onRightActionClick() {
        if (entryType == 204) {
            if (!isAiProcessing()) {
                val file = getCurrentFile()
                if (file != null) {
                    CropActivity.startMultiFromFilter(this, arrayListOf(file), 0, null, activeFilter == FilterType2.SUPER_AI)
                    return
                }
            }
        } else {
            if (documentType?.captureMode == CaptureMode.ID_CARD) {
                // The current page already has a result: this tap removes it and redraws that
                // page, and the label returns to its add text.
                if (getCurrentFile()?.path?.let { idCardResults[it] } != null) {
                    val file = getCurrentFile()
                    if (file != null) {
                        val path = file.path
                        if (path != null) {
                            idCardResults.remove(path)
                        }
                    }
                    pagerAdapter?.notifyItemChanged(currentPage)
                    updateWatermarkLabel()
                    AnalyticsLogger.logIdCard("IDCard_filter_click_watermark")
                    return
                }
                val type = documentType
                // True for the ID_OTHER types or a single page; TextInputFragment then hides its
                // checkbox.
                val applyToAll = type == AiDocumentType.TYPE_CREATE_NEW_ID_OTHER ||
                    type == AiDocumentType.TYPE_ADD_NEW_ID_OTHER || pageFiles.size == 1
                val callback = FilterActivityHolder(this)
                val prefs = AppSettings.get(this)
                // Previously entered text from the "ps_licwt" preference; a null read is replaced
                // with an empty string.
                val saved = AppPreferences.get(prefs.context).prefs.getString("ps_licwt", "")
                val text = saved ?: ""
                val dialog = TextInputFragment()
                dialog.listener = callback
                dialog.initialText = text
                dialog.checkBoxHidden = applyToAll
                dialog.showDialog(supportFragmentManager)
                AnalyticsLogger.logIdCard("IDCard_filter_click_watermark")
                return
            }
            if (ocrEnabled) {
                if (!isAiProcessing()) {
                    val file = getCurrentFile()
                    if (file != null) {
                        startRecognize(file)
                    }
                    AnalyticsLogger.logFilter("filter_recognize_click")
                    return
                }
            } else if (!isAiProcessing()) {
                rotate(true)
                AnalyticsLogger.logFilter("filter_right_click")
                return
            }
        }
    }

    /**
     * Refused while the page's AI task is processing and its filter is AI. Otherwise the registry
     * task and running application are cancelled, the EXIF turn is written, a new crop is queued,
     * the page's cached bitmaps are dropped, the strip preview is turned or rebuilt, and the
     * document is loaded again.
     */
    fun rotate(clockwise: Boolean) {
        val file = getCurrentFile()
        if (file != null) {
            val task = NetTaskRegistry.getTask(file.path)
            if (task != null) {
                // Only an AI filter with a processing task blocks the turn; any other task is
                // cancelled and removed so its result cannot land on the turned page.
                val isAi = pagerAdapter?.filterAt(currentPage) is SuperMivoRa
                if (task.processing && isAi) {
                    return
                }
                val path = file.path
                val tasks = NetTaskRegistry.tasks
                val running = tasks[path]
                running?.cancel()
                tasks.remove(path)
            }
            applyJob?.cancel(null)
            val adapter = pagerAdapter
            if (adapter != null) {
                val current = adapter.fileAt(currentPage)
                if (current != null) {
                    val holder = adapter.findHolder(current, null)
                    // A page in paper processing or holding an AI result loses its spinner, since
                    // that result no longer matches the turn.
                    if (holder != null && (holder.paperLayout.isProcessing || holder.aiResult != null)) {
                        val position = currentPage
                        pagerAdapter?.setAiLoading(position, false)
                    }
                }
            }
            rotateAiDocumentExif(file, this, clockwise, true)
            // The page's source is its crop picture: it is cut again from the turned raw photo
            // (after any earlier turn), the page is drawn and filtered again from it, and Done
            // waits for it.
            val previousCrop = cropJob
            val turnedPage = currentPage
            cropJob = launch(Dispatchers.IO) {
                // Waiting for the previous crop keeps two quick turns from writing the crop file
                // out of order.
                previousCrop?.join()
                createCropFile(file, this@FilterActivity, false)
                withContext(Dispatchers.Main) {
                    // Clearing the filter's bitmap forces the reload to filter the new crop rather
                    // than reuse the old output.
                    pagerAdapter?.filterOf(file)?.bitmap = null
                    // turnedPage was captured before launch, so a swipe during the crop still
                    // reloads the page that was turned.
                    pagerAdapter?.reloadPage(turnedPage, file)
                }
            }
            val pageAdapter = pagerAdapter
            if (pageAdapter != null) {
                val position = currentPage
                val current = pageAdapter.fileAt(position)
                if (current != null) {
                    val path = current.path
                    // Without these two removals the adapter could redraw the page from its old
                    // processed bitmap.
                    pageAdapter.processedPaths.remove(current.path)
                    pageAdapter.bitmapCache.remove(current.path)
                    val holder = pageAdapter.findHolder(current, null)
                    val filters = pageAdapter.filterMap
                    if (holder != null) {
                        holder.loadJob?.cancel(null)
                        val isAi = filters[path] is SuperMivoRa
                        val bitmap = holder.sourceBitmap
                        // An AI page falls back to its source bitmap until a new result exists,
                        // rather than showing an AI image in the old orientation.
                        if (FilterAdapter2.hasAiResult(holder) && isAi && bitmap != null) {
                            pageAdapter.showBitmap(holder, 0, bitmap)
                        }
                    }
                    val filter = filters[current.path]
                    if (filter != null) {
                        filter.bitmap = null
                    }
                }
            }
            val filterAdapter = thumbnailAdapter
            if (filterAdapter != null) {
                filterAdapter.aiJob?.cancel(null)
                // Without a strip preview bitmap the AI file is bound again with its rotation
                // hint; with one, only the preview angle changes.
                if (filterAdapter.aiBitmap == null) {
                    val bound = filterAdapter.aiFile
                    if (bound != null) {
                        filterAdapter.setAiFile(bound, filterAdapter.rotationHint)
                    }
                } else {
                    val delta = if (clockwise) 90.0f else -90.0f
                    // Keeps the angle in [0, 360): from 0 a left turn gives (0 − 90) % 360 = −90,
                    // then +360 = 270 and % 360 = 270; from 270 a right turn gives 360 % 360 = 0.
                    filterAdapter.rotation = ((filterAdapter.rotation + delta) % 360.0f + 360.0f) % 360.0f
                    val filters = filterAdapter.filters
                    if (filters.size > 0) {
                        // Payload 4 asks the strip for a partial rebind of every filter item, not
                        // a full redraw.
                        filterAdapter.notifyItemRangeChanged(0, filters.size, 4)
                    }
                }
            }
            if (entryType == 204) {
                hasChanges = true
            }
        }
        // Runs even when no current file exists.
        loadDocument()
    }

    /**
     * Clears the pending dialog flag, stops the running application and the current page's
     * spinner, then saves on the main dispatcher. IO failures go to ioExceptionHandler and other
     * exceptions are rethrown.
     */
    fun startDone() {
        premiumDialogPending = false
        DebugTracker.mark(this)
        applyJob?.cancel(null)
        pagerAdapter?.setAiLoading(currentPage, false)
        val animate = pendingDoneAnimation
        launch(Dispatchers.Main + ioExceptionHandler, block = SaveFilteredPagesTask(this, animate))
    }

    /**
     * Uses the page's stored group filter type, or, if none, the smart filter setting: on picks
     * getIfAi() and off picks RAW. The setting is read from "pb_is_sfat" (default true) and cached
     * the first time. SUPER_AI survives only on plan "A1" with Wi-Fi or cellular, or when the page
     * has an AI cache; otherwise SUPER_AUTO is returned.
     */
    fun resolveFilterType(file: AiFile): FilterType2 {
        var type: FilterType2? = file.filterData?.groupFilterType
        if (type == null) {
            val prefs = AppSettings.get(this)
            if (prefs.smartFilterAuto == null) {
                prefs.smartFilterAuto = AppPreferences.get(prefs.context).prefs.getBoolean("pb_is_sfat", true)
            }
            val smartAuto = prefs.smartFilterAuto!!
            type = if (smartAuto) {
                AppSettings.get(this).getIfAi()
            } else {
                FilterType2.RAW
            }
        }
        if (type == FilterType2.SUPER_AI) {
            if (getDocumentKindName() == "A1") {
                val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                // && binds tighter than ||, so an AI cache alone keeps SUPER_AI while offline.
                // Example: plan "A1", no network, cache present → SUPER_AI; no cache → SUPER_AUTO.
                if (networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ||
                    file.hasAiCache(this)
                ) {
                    return type
                }
            }
            return FilterType2.SUPER_AUTO
        }
        return type
    }

    /**
     * ID cards get "". Otherwise plan "A1" with Wi-Fi or cellular gives "_a1", plan "A1" offline
     * gives nothing, "A" gives "_a" and any other plan "_n", and "_" plus the user tag is added.
     * Examples: plan "A", first-time user → "_a_new"; plan "A1" offline, returning user → "_old".
     */
    fun getAnalyticsSuffix(): String {
        var suffix = ""
        if (documentType?.captureMode != CaptureMode.ID_CARD) {
            val group = ServerConfig.get().getMivoRaPlan(this)
            if (group == "A1") {
                val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                if (networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                ) {
                    suffix = "_a1"
                }
            } else {
                suffix = if (group == "A") "_a" else "_n"
            }
            return suffix + "_" + getUserTag()
        }
        return ""
    }

    /**
     * Per-path strength from the pager adapter; null when no adapter exists or the page has none.
     */
    fun getStrength(file: AiFile): Float? {
        return pagerAdapter?.filterStrengths?.get(file.path)
    }

    /**
     * Returns null when currentPage is past the end, for example while pageFiles is still empty.
     */
    fun getCurrentFile(): AiFile? {
        if (currentPage >= pageFiles.size) {
            return null
        }
        return pageFiles[currentPage]
    }

    /**
     * "new" only when the user has never finished a filter ("pb_infpd", read and cached the first
     * time) and at most one document exists; any other case is "old".
     */
    fun getUserTag(): String {
        val prefs = AppSettings.get(this)
        if (prefs.filterDoneBefore == null) {
            prefs.filterDoneBefore = AppPreferences.get(prefs.context).prefs.getBoolean("pb_infpd", false)
        }
        val doneBefore = prefs.filterDoneBefore!!
        if (!doneBefore && (FileDataRepo.get(this).aiDocuments.size <= 1 ||
                FileDataRepo.get(this).aiDocuments.isEmpty())
        ) {
            return "new"
        }
        return "old"
    }

    /**
     * The ID check comes first, so ID cards report "I" whatever the plan; other documents report
     * "A1" or fall back to "A".
     */
    fun getDocumentKindName(): String {
        if (documentType?.captureMode == CaptureMode.ID_CARD) {
            return "I"
        }
        if (ServerConfig.get().getMivoRaPlan(this) == "A1") {
            return "A1"
        }
        return "A"
    }

    /**
     * Ignored unless the failed filter is still the page's current instance. While not resumed it
     * is saved for onResume. A repeated report of the same instance does nothing. Otherwise the
     * spinner stops, the banner is hidden and suppressed, banner timers are dropped, the actions
     * are re-enabled through a posted runnable and a toast is shown.
     */
    fun onAiFailure(file: AiFile, filter: BaseGroupFilter) {
        if (pagerAdapter?.filterOf(file) == filter) {
            if (!resumed) {
                pendingAiFailure = PendingAiFailure(file, filter)
                return
            }
            if (failedFilter != filter) {
                failedFilter = filter
                pagerAdapter?.setAiLoading(currentPage, false)
                premiumBannerFailureSuppressed = true
                // Also cancels a pending success-banner hide, which is why
                // removeSuccessBannerShown is reset right after.
                mainHandler.removeCallbacksAndMessages(null)
                removeSuccessBannerShown = false
                visiblePremiumBannerAnalyticsType = null
                bannerText?.animate()?.cancel()
                premiumBanner?.visibility = View.GONE
                Handler(Looper.getMainLooper()).post(ActionsStateRunnable(this, true, 1))
                val string = getString(2131952063)
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
                return
            }
        }
    }

    /**
     * Action 0 means no paywall was pending, so nothing happens. A subscription refreshes the
     * strip, and for actions 2 and 3 logs "ok" and saves. Without one, action 1 refreshes the
     * banner, action 2 counts the return and enables the remove banner, and action 3 shows the
     * remove-AI dialog.
     */
    fun onPaywallResult(isPremium: Boolean) {
        val action = premiumPaywallAction
        if (action != 0) {
            premiumPaywallAction = 0
            premiumPaywallPaused = false
            if (isPremium) {
                thumbnailList?.post(FilterListRefresher(this, true))
            }
            if (isPremium && (action == 2 || action == 3)) {
                logDoneResult("ok")
            }
            if (action == 1) {
                updatePremiumBanner()
                return
            }
            if (action == 2) {
                if (isPremium) {
                    startDone()
                    return
                }
                // Counting the return allows the remove banner and the one-time remove dialog on
                // the next Done.
                paywallReturnCount++
                premiumRemoveBannerEnabled = true
                doneButton?.isEnabled = true
                updatePremiumBanner()
                return
            }
            if (action == 3) {
                if (isPremium) {
                    startDone()
                    return
                }
                showRemoveAiDialog()
                return
            }
        }
    }

    /**
     * Resets failure and removal state, works out whether AI was switched on or off, then installs
     * new filter instances for the files of the current position and launches ApplyFilterTask as
     * the new applyJob. It ends by updating the tip bubble and posting a banner update.
     */
    override fun onFilterSelected(filter: BaseGroupFilter, previous: BaseGroupFilter?, fromList: Boolean, skipTip: Boolean) {
        pendingAiFailure = null
        failedFilter = null
        premiumBannerFailureSuppressed = false
        filterChangedByPremiumRemove = false
        val wasAi = previous is SuperMivoRa
        val switchedToAi = !wasAi && filter is SuperMivoRa
        // Leaving AI counts only when no other page still uses AI, unless batch mode changes every
        // page. Example: 3 pages, page 2 still AI, not batch → false.
        val switchedFromAi = wasAi && filter !is SuperMivoRa && (batchFilterMode || !hasMivoRaOnOtherPages())
        // Only a strip pick that turns AI on or off resets the paywall-return state, so the remove
        // banner variant goes away.
        if (fromList && (switchedToAi || switchedFromAi)) {
            paywallReturnCount = 0
            premiumRemoveBannerEnabled = false
        }
        if (entryType == 204) {
            hasChanges = true
        }
        val adapter = pagerAdapter
        if (adapter != null) {
            adapter.aiJob?.cancel(null)
            adapter.aiJob = null
        }
        activeFilter = filter.filterType
        val isAi = filter is SuperMivoRa
        // Picking AI again ends the removal success banner early and shows the normal premium
        // banner instead.
        if (isAi && removeSuccessBannerShown) {
            mainHandler.removeCallbacksAndMessages(null)
            removeSuccessBannerShown = false
            updatePremiumBanner()
        }
        if (isAi) {
            val file = getCurrentFile()
            // Rotate and the other actions stay disabled until the current page has an AI cache.
            if (file == null || !file.hasAiCache(this)) {
                setActionsDisabled(true)
            }
        }
        var hadAiResult = false
        if (!isAi) {
            val checkAdapter = pagerAdapter
            if (checkAdapter != null) {
                val current = checkAdapter.fileAt(currentPage)
                if (current != null) {
                    val holder = checkAdapter.findHolder(current, null)
                    // Paper processing or an existing AI result on screen is passed to
                    // ApplyFilterTask as hadAiResult.
                    if (holder != null && (holder.paperLayout.isProcessing || holder.aiResult != null)) {
                        hadAiResult = true
                    }
                }
            }
        }
        if (!isAi) {
            val pageAdapter = pagerAdapter
            if (pageAdapter != null) {
                val position = currentPage
                val current = pageAdapter.fileAt(position)
                if (current != null) {
                    val holder = pageAdapter.findHolder(current, null)
                    if (holder != null) {
                        FilterAdapter2.hasAiResult(holder)
                        // Redraws the holder without its AI state before the non-AI filter is
                        // applied.
                        pageAdapter.refreshHolder(holder, position, false, current.path)
                    }
                }
            }
            setActionsDisabled(false)
        }
        applyJob?.cancel(null)
        val position = currentPage
        val filterType = filter.filterType
        if (batchFilterMode) {
            // Batch mode sets the picked type on all pages before the current position is handled
            // below.
            pagerAdapter?.applyFilterType(filter.filterType, position, true)
        }
        if (!fromList) {
            // A pick that did not come from the strip, such as a retry after the network dialog,
            // still moves the strip selection.
            thumbnailAdapter?.selectFilterType(filter.filterType, true)
        }
        val pageFilesForPage = pagerAdapter?.filesForPage(position)
        val targetAdapter = pagerAdapter
        if (pageFilesForPage != null && pageFilesForPage.isNotEmpty() && targetAdapter != null) {
            if (isAi) {
                targetAdapter.clearAiResults(pageFilesForPage)
            }
            for (i in 0 until pageFilesForPage.size) {
                // Every file gets its own new instance. Later checks compare instances by identity
                // (pruneAiRequests, onAiFailure, the extension's stale checks), so reusing one
                // object would defeat them.
                targetAdapter.setFilter(pageFilesForPage[i], FilterFactory.create(filter.filterType, this))
            }
            val appliedFilters = pageFilesForPage.map { targetAdapter.filterOf(it) }
            // Requests started for the replaced instances are now stale and are cancelled; their
            // registry tasks remain.
            pruneAiRequests()
            if (batchFilterMode && isAi) {
                scheduleBackgroundAi()
            }
            if (isAi) {
                val current = getCurrentFile()
                // No spinner while autoFilterPending, since the paper scan setup is still running.
                if ((current == null || !current.hasAiCache(this)) && !autoFilterPending) {
                    pagerAdapter?.setAiLoading(position, true)
                }
            }
            // Previews are taken before launch, so the task compares against the images shown when
            // the pick was made.
            val previews = targetAdapter.collectPreviews(pageFilesForPage)
            applyJob = launch(
                Dispatchers.Main,
                block = ApplyFilterTask(
                    pageFilesForPage, appliedFilters, this, filter, skipTip, targetAdapter, position,
                    filterType, previews, hadAiResult,
                ),
            )
        } else if (targetAdapter != null) {
            // With no files for the position the adapter only records the type.
            targetAdapter.applyFilterType(filter.filterType, position, false)
        }
        // The tip bubble appears at most once ever ("pb_ifaath"), and only when the controller's
        // listener returns true and the anchor is visible and not selected. Each tip view starts 8
        // dp lower and transparent, rises and fades in over 220 ms, and the bubble hides after
        // 3000 ms. Example: density 3 gives a 24 px offset.
        if (!skipTip) {
            DebugTracker.mark(this)
            val controller = applyTipController
            if (controller != null) {
                val tip = controller.root
                val context = tip.context
                if (controller.listener.invoke() == true) {
                    val anchor = controller.anchorView
                    if (!anchor.isSelected && anchor.visibility == View.VISIBLE) {
                        val prefs = AppSettings.get(context)
                        if (prefs.flagO0 == null) {
                            prefs.flagO0 = AppPreferences.get(prefs.context).prefs.getBoolean("pb_ifaath", false)
                        }
                        val tipShown = prefs.flagO0!!
                        if (!tipShown) {
                            controller.markTipsSeen()
                            val offset = tip.resources.displayMetrics.density * 8.0f
                            val views = controller.views
                            val translations = controller.restingTranslations
                            for (view in views) {
                                view.animate().cancel()
                                view.alpha = 0.0f
                                view.translationY = translations.getValue(view) + offset
                            }
                            tip.visibility = View.VISIBLE
                            for (view in views) {
                                view.visibility = View.VISIBLE
                                view.animate().alpha(1.0f).translationY(translations.getValue(view))
                                    .setDuration(220L).start()
                            }
                            val handler = controller.handler
                            val hideRunnable = controller.hideRunnable
                            handler.removeCallbacks(hideRunnable)
                            handler.postDelayed(hideRunnable, 3000L)
                        }
                    }
                }
            }
        }
        premiumBanner?.post(BannerUpdateRunnable(this, 0))
    }

    /**
     * Looks at every page's filter, not just the current one; false when no pager adapter exists.
     */
    fun hasMivoRa(): Boolean {
        val filters = pagerAdapter?.filterMap?.values ?: return false
        for (filter in filters) {
            if (filter is SuperMivoRa) {
                return true
            }
        }
        return false
    }

    fun hasMivoRaOnOtherPages(): Boolean {
        for (index in pageFiles.indices) {
            if (index != currentPage) {
                if (pagerAdapter?.filterAt(index) is SuperMivoRa) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * No action type hides all header parts. Create-new ID cards and add-mode ID cards show the
     * template hint with a throttled click (600 ms), differing only in the lambda used. Create-new
     * documents show the batch name with a rename click. Other add-mode documents show no header.
     */
    fun updateTitleBar() {
        when (documentType?.actionType) {
            null -> {
                titleView?.visibility = View.GONE
                titleIconView?.visibility = View.GONE
                idCardHintView?.visibility = View.GONE
            }
            ActionType.CREATE_NEW -> {
                if (documentType?.captureMode == CaptureMode.ID_CARD) {
                    titleView?.visibility = View.GONE
                    titleIconView?.visibility = View.GONE
                    idCardHintView?.visibility = View.VISIBLE
                    val hint = idCardHintView
                    if (hint != null) {
                        setThrottledClickListener(hint, 600L, SheetLambda(this, 1))
                    }
                    idCardInfoText?.text = idCardInfo?.let { it.name }
                } else {
                    titleView?.visibility = View.VISIBLE
                    titleIconView?.visibility = View.VISIBLE
                    idCardHintView?.visibility = View.GONE
                    val batch = sourceBatch
                    if (batch != null) {
                        titleView?.text = batch.displayName
                        titleIconView?.setOnClickListener(RenameClickListener(this, batch))
                    }
                }
            }
            else -> {
                if (documentType?.captureMode == CaptureMode.ID_CARD) {
                    titleView?.visibility = View.GONE
                    titleIconView?.visibility = View.GONE
                    idCardHintView?.visibility = View.VISIBLE
                    val hint = idCardHintView
                    if (hint != null) {
                        setThrottledClickListener(hint, 600L, ActionLambda(this, 1))
                    }
                    idCardInfoText?.text = idCardInfo?.let { it.name }
                } else {
                    titleView?.visibility = View.GONE
                    titleIconView?.visibility = View.GONE
                    idCardHintView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Always false for entry type 204, even though documentType is null there.
     */
    fun isNormalDoc(): Boolean {
        if (entryType != 204) {
            if (documentType?.captureMode == CaptureMode.NORMAL_DOC) {
                return true
            }
        }
        return false
    }

    /**
     * True only for non-ID documents whose current page uses AI and has no cache or a processing
     * task. When the AI result is ready, this check also clears that page's spinner.
     */
    fun isAiProcessing(): Boolean {
        if (documentType?.captureMode != CaptureMode.ID_CARD) {
            val filter = pagerAdapter?.filterAt(currentPage)
            val file = getCurrentFile()
            if (filter is SuperMivoRa && file != null) {
                val task = NetTaskRegistry.getTask(file.path)
                if (!file.hasAiCache(this) || task != null && task.processing) {
                    return true
                }
                pagerAdapter?.setAiLoading(currentPage, false)
            }
        }
        return false
    }

    fun isCurrentPage(position: Int): Boolean {
        return currentPage == position
    }

    /**
     * Actions 2 and 3 are Done paths and log "iap" once per session. The result callback is set
     * before launching so the paywall's answer reaches onPaywallResult.
     */
    fun openPaywall(action: Int) {
        if (action == 2 || action == 3) {
            logDoneResult("iap")
        }
        premiumPaywallAction = action
        premiumPaywallPaused = false
        val source = if (action != 1) {
            if (action != 3) "filter_ai" else "float_ai"
        } else {
            "banner_ai"
        }
        val intent = ShareSubscribeActivity.ShareSubscribeLauncher.createIntent(this, source)
        resultListener = PaywallResultCallback(this)
        resultLauncher.launch(intent)
    }

    /**
     * Each call starts a new IO job; the Job is returned so callers can wait on the load.
     */
    fun loadDocument(): Job {
        return launch(Dispatchers.IO, block = LoadDocumentTask(this))
    }

    /**
     * Only ID cards change the label; its text depends on whether the current page has an entry in
     * idCardResults.
     */
    fun updateWatermarkLabel() {
        if (documentType?.captureMode == CaptureMode.ID_CARD) {
            if (getCurrentFile()?.path?.let { idCardResults[it] } != null) {
                secondActionLabel?.text = getString(2131951797)
            } else {
                secondActionLabel?.text = getString(2131951875)
            }
        }
    }

    // The analytics name depends on the enum ordinal, so reordering FilterType2 changes
    // reported names. Ordinals 1 and 9 both report "Docs", and any ordinal above 14 throws.
    private fun filterAnalyticsName(type: FilterType2): String = when (type.ordinal) {
        0 -> "Original"
        1, 9 -> "Docs"
        2 -> "Super"
        3 -> "B&W"
        4 -> "B&W2"
        5 -> "Enhance"
        6 -> "Invert"
        7 -> "Gray"
        8 -> "Enhance2"
        10 -> "Image"
        11 -> "NoShadow"
        12 -> "Image2"
        13 -> "Auto"
        14 -> "AI"
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Disables Done at once against double taps. It then logs the chosen filters, checks storage
     * and network, and either saves directly or routes through the paywall or remove-AI dialog.
     * Paths that stop early turn the button back on, or leave that to the dialog or onResume.
     */
    fun onDoneClick(restart: Boolean) {
        doneButton?.isEnabled = false
        // The tag is taken on the first Done or on a restart, before the "pb_infpd" flag below can
        // turn the user into "old".
        if (restart || filterDoneEntry.length == 0) {
            filterDoneEntry = getUserTag()
        }
        reportDirectDoneResult = false
        // The event lists the active filter first, then each other distinct filter in map order.
        // Example: active Auto, pages on AI and Auto → "filter_select_auto,ai" plus the suffix.
        val names = HashSet<String>()
        val current = activeFilter ?: defaultFilterType
        val name = filterAnalyticsName(current)
        var selected = name.lowercase(Locale.ROOT)
        names.add(selected)
        val adapter = pagerAdapter
        if (adapter != null) {
            for (entry in adapter.filterMap.entries) {
                val entryName = filterAnalyticsName(entry.value.filterType)
                val lower = entryName.lowercase(Locale.ROOT)
                if (!names.contains(lower)) {
                    selected = "$selected,$lower"
                }
                names.add(lower)
            }
        }
        AnalyticsLogger.logFilter("filter_select_" + selected + getAnalyticsSuffix())
        // Counts as a change when the active type differs from the default or any page is AI,
        // unless a removal caused the switch.
        if ((activeFilter != defaultFilterType || hasMivoRa()) && !filterChangedByPremiumRemove) {
            AnalyticsLogger.logFilter("filter_change" + getAnalyticsSuffix())
        }
        if (entryType != 204) {
            val prefs = AppSettings.get(this)
            prefs.filterDoneBefore = true
            AppPreferences.get(prefs.context).putBoolean("pb_infpd", true)
        }
        // Entry type 204 with nothing changed finishes through finishUnchangedFilterCoroutine
        // without saving pages.
        if (entryType == 204 && !hasChanges) {
            reportDirectDoneResult = true
            launch(Dispatchers.IO) { finishUnchangedFilterCoroutine(this@FilterActivity) }
            return
        }
        var lowStorage = false
        try {
            // 104857600 bytes is 100 MiB; at or below that the error dialog is shown. A StatFs
            // failure leaves lowStorage false, so saving goes ahead.
            if (StatFs(filesDir.absolutePath).availableBytes <= 104857600L) {
                lowStorage = true
            }
        } catch (e: Throwable) {
        }
        if (!lowStorage) {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            if (networkCapabilities == null ||
                !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            ) {
                // Offline with the current position's first file still waiting on an AI task and
                // no cache: the task is cancelled and Done stops with "nonet".
                val first = pagerAdapter?.filesForPage(currentPage)?.firstOrNull()
                val task = NetTaskRegistry.getTask(first?.path ?: "")
                if (task != null && task.processing && first != null && !first.hasAiCache(this)) {
                    task.cancel()
                    doneButton?.isEnabled = true
                    logDoneResult("nonet")
                    return
                }
                // Offline in batch mode the network dialog opens instead of saving; its retry
                // calls onDoneClick(false) again.
                if (batchFilterMode) {
                    showNoNetworkDialog(false)
                    doneButton?.isEnabled = true
                    return
                }
            }
            DebugTracker.mark(this)
            pendingDoneAnimation = !restart
            // Subscribers save straight away, including pages with AI filters.
            if (IapRepo.getInstance(this).isSubscribed(true)) {
                reportDirectDoneResult = true
                startDone()
                return
            }
            if (documentType?.captureMode != CaptureMode.ID_CARD) {
                // The first AI page found decides the path: a paywall with action 2, or for normal
                // documents already returned from the paywall, the remove-AI dialog once ever
                // ("pb_iafsds").
                for (i in 0 until pageFiles.size) {
                    if (pagerAdapter?.filterAt(i) is SuperMivoRa) {
                        if (isNormalDoc() && paywallReturnCount > 0) {
                            val prefs = AppSettings.get(this)
                            if (prefs.aiRemoveDialogShown == null) {
                                prefs.aiRemoveDialogShown =
                                    AppPreferences.get(prefs.context).prefs.getBoolean("pb_iafsds", false)
                            }
                            val dialogShown = prefs.aiRemoveDialogShown!!
                            if (!dialogShown) {
                                premiumDialogPending = true
                                val updated = AppSettings.get(this)
                                updated.aiRemoveDialogShown = true
                                AppPreferences.get(updated.context).putBoolean("pb_iafsds", true)
                                showRemoveAiDialog()
                                return
                            }
                        }
                        openPaywall(2)
                        return
                    }
                }
            }
            // No AI page, or an ID card: save without any paywall.
            reportDirectDoneResult = true
            startDone()
            return
        }
        // Reached only when storage is low.
        doneButton?.isEnabled = true
        logDoneResult("error")
        ErrorDialog.create(this).show()
    }

    fun setActionsDisabledAt(position: Int, disabled: Boolean) {
        if (position == currentPage) {
            setActionsDisabled(disabled)
        }
    }

    /**
     * A request is stale when its page now holds a different filter instance. Stale ones are
     * cancelled while their registry tasks stay; with no pager adapter nothing happens.
     */
    fun pruneAiRequests() {
        val adapter = pagerAdapter ?: return
        val stale = ArrayList<String>()
        for ((key, value) in aiRequests) {
            // Requests whose page still uses the same filter are kept
            val path: String? = if (adapter.filterOf(value.aiFile) == value.filter) null else key
            if (path != null) {
                stale.add(path)
            }
        }
        cancelAiRequests(stale.toSet(), false)
    }

    /**
     * The premium banner shows only for normal documents without a subscription when some page
     * uses AI and no failure suppressed it; an active success banner is left in place. Otherwise
     * the banner hides, unless the success banner is showing.
     */
    fun updatePremiumBanner() {
        if (!premiumBannerFailureSuppressed && isNormalDoc()) {
            val billing = IapRepo.getInstance(this)
            if (!billing.isSubscribed(true) && hasMivoRa()) {
                if (removeSuccessBannerShown) {
                    return
                }
                // The remove variant needs both a paywall return and the enable flag. Example:
                // count 1 with flag false (a strip pick reset it) → normal variant with two-line
                // text.
                val removeEnabled = paywallReturnCount > 0 && premiumRemoveBannerEnabled
                premiumBanner?.isSelected = removeEnabled
                premiumBanner?.visibility = View.VISIBLE
                bannerAnimation?.cancelAnimation()
                bannerAnimation?.visibility = View.GONE
                bannerImage?.visibility = View.GONE
                // One text when the current page is not AI but others are, another when the
                // current page itself uses AI or no other page does.
                val textRes = if (pagerAdapter?.filterAt(currentPage) !is SuperMivoRa && hasMivoRaOnOtherPages()) {
                    2131952433
                } else {
                    2131952000
                }
                val text = bannerText
                if (text != null) {
                    text.minLines = if (!removeEnabled) 2 else 1
                    text.text = getString(textRes)
                    text.animate().cancel()
                    text.alpha = 1.0f
                }
                bannerHintText?.visibility = if (removeEnabled) View.VISIBLE else View.GONE
                bannerActionText?.visibility = View.VISIBLE
                bannerActionText?.isSelected = removeEnabled
                logBannerShow(if (removeEnabled) "remove" else "iap")
                return
            }
        }
        if (!removeSuccessBannerShown) {
            premiumBanner?.visibility = View.GONE
            visiblePremiumBannerAnalyticsType = null
        }
    }

    /**
     * Every AI page gets a new SUPER_AUTO filter, and its 0-based position is collected. With none
     * found, onDone runs at once. Otherwise SUPER_AUTO becomes the saved and active type, the
     * success banner plays and is hidden 3000 ms later, and onDone is posted to run after the
     * banner changes.
     */
    fun removeAiFilters(source: String, onDone: (() -> Unit)?) {
        val adapter = pagerAdapter
        var removed: List<Int>? = null
        if (adapter != null) {
            val positions = ArrayList<Int>()
            removed = positions
            adapter.files.forEachIndexed { index, file ->
                if (adapter.filterMap[file.path] is SuperMivoRa) {
                    adapter.setFilter(file, FilterFactory.create(FilterType2.SUPER_AUTO, adapter.context))
                    positions.add(index)
                    adapter.refreshPage(index)
                }
            }
        }
        val list = removed ?: emptyList()
        if (list.isEmpty()) {
            onDone?.invoke()
            return
        }
        filterChangedByPremiumRemove = true
        premiumRemoveBannerEnabled = false
        AnalyticsLogger.logFilter("filter_remove_num_" + source + "_" + list.size)
        val prefs = AppSettings.get(this)
        val type = FilterType2.SUPER_AUTO
        prefs.setFilterType(type)
        activeFilter = type
        // The strip moves only when the shown page was one of those changed.
        if (list.contains(currentPage)) {
            thumbnailAdapter?.selectFilterType(type, true)
        }
        removeSuccessBannerShown = true
        premiumBanner?.isSelected = true
        premiumBanner?.visibility = View.VISIBLE
        logBannerShow("success")
        bannerImage?.visibility = View.INVISIBLE
        val animation = bannerAnimation
        if (animation != null) {
            animation.visibility = View.VISIBLE
            animation.cancelAnimation()
            animation.setProgress(0.0f)
            animation.playAnimation()
        }
        val text = bannerText
        if (text != null) {
            text.minLines = 2
            // Example: 6 pages with positions [0, 2, 3] changed → the up-to-five text with
            // "1,3,4"; a single change at position 4 → "5"; 7 of 9 → the count text with "7".
            text.text = when {
                list.size == pageFiles.size -> getString(2131952014)
                list.size == 1 -> getString(2131952015, (list.first() + 1).toString())
                list.size <= 5 -> getString(2131952016, list.joinToString(",") { (it + 1).toString() })
                else -> getString(2131952017, list.size.toString())
            }
        }
        bannerHintText?.visibility = View.GONE
        bannerActionText?.visibility = View.GONE
        val fadeText = bannerText
        if (fadeText != null) {
            fadeText.animate().cancel()
            fadeText.alpha = 0.0f
            fadeText.animate().alpha(1.0f).setStartDelay(250L).setDuration(570L)
                .setInterpolator(BANNER_INTERPOLATOR).start()
        }
        // Dropping earlier callbacks leaves the new hide timer as the only one pending.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(BackgroundTaskRunnable(this, 0), 3000L)
        if (onDone != null) {
            premiumBanner?.post { onDone.invoke() }
        }
    }

    /**
     * Each result name is logged once per session, since the session's reportedEvents set holds
     * "filter_done_result:" plus the name; the set is shared, hence the lock. A logged result
     * other than "none" clears reportDirectDoneResult.
     */
    fun logDoneResult(result: String) {
        val key = "filter_done_result:" + result
        val events = DocumentSession.get(this).reportedEvents
        val added = synchronized(events) {
            events.keys.add(key)
        }
        if (added) {
            // The entry tag from the first Done is preferred, so the result reports the user as
            // the Done tap saw them.
            val entry = if (filterDoneEntry.length == 0) getUserTag() else filterDoneEntry
            AnalyticsLogger.logFilter("filter_done_result_" + entry + "_" + result)
            if (result != "none") {
                reportDirectDoneResult = false
            }
        }
    }

    /**
     * Repeated calls with the banner type unchanged do not log again; hiding the banner resets the
     * stored type.
     */
    fun logBannerShow(type: String) {
        if (visiblePremiumBannerAnalyticsType == type) {
            return
        }
        visiblePremiumBannerAnalyticsType = type
        AnalyticsLogger.logFilter("filter_banner_show_" + type)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch down hides a visible tip bubble; the event is still passed on normally.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val controller = applyTipController
            if (controller != null && controller.root.visibility == View.VISIBLE) {
                controller.hide()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Starts background AI now when the current page's holder is ready and lacks an AI result.
     * Otherwise it remembers the path so the next onPageSelected tries again. A null file or path
     * does nothing.
     */
    fun scheduleBackgroundAi() {
        val file = getCurrentFile()
        if (file != null) {
            val path = file.path
            if (path != null) {
                val adapter = pagerAdapter
                if (adapter != null) {
                    val current = adapter.fileAt(currentPage)
                    if (current != null) {
                        val holder = adapter.findHolder(current, null)
                        if (holder != null && holder.paperLayout.isReady && !holder.isAiApplied) {
                            pendingSelectedPath = null
                            startBackgroundAi()
                            return
                        }
                    }
                }
                pendingSelectedPath = path
            }
        }
    }

    /**
     * Shows the adjust panel for the current page's filter and snapshots its values with
     * cloneFilters() so a cancel can restore them. The panel's listener and the overlay click
     * share one object; both setVisible(false) and onModeChanged(false) count as cancel.
     */
    fun showAdjustPanel() {
        val adapter = pagerAdapter
        if (adapter != null) {
            val filter = adapter.filterAt(currentPage)
            if (filter != null) {
                val adjustments = filter.cloneFilters()
                adjustBottomView?.visibility = View.VISIBLE
                adjustOverlay?.visibility = View.VISIBLE
                window.decorView.systemUiVisibility = 8208
                setStatusBarColor2(-1, true)
                val listener = object : AdjustFilterBottomView.AdjustListener, AdjustPanel {
                    override fun setVisible(visible: Boolean) {
                        if (!visible) onModeChanged(false)
                    }

                    override fun onModeChanged(apply: Boolean) {
                        // Cancel with changes copies the snapshot back. The ID_OTHER types hold
                        // two filters at positions 0 and 1, both redrawn through item 0.
                        val changed = filter.hasChanges(adjustments)
                        if (!apply && changed) {
                            val type = documentType
                            if (type != AiDocumentType.TYPE_CREATE_NEW_ID_OTHER &&
                                type != AiDocumentType.TYPE_ADD_NEW_ID_OTHER
                            ) {
                                filter.applyValuesFrom(adjustments)
                                pagerAdapter?.notifyItemChanged(currentPage, 112)
                            } else {
                                pagerAdapter?.filterAt(0)?.applyValuesFrom(adjustments)
                                pagerAdapter?.filterAt(1)?.applyValuesFrom(adjustments)
                                pagerAdapter?.notifyItemChanged(0, 112)
                            }
                        } else if (apply) {
                            if (entryType == 204 && changed) {
                                hasChanges = true
                            }
                            // With the setting on, the adjustments spread to every page. Each
                            // filter is marked unprocessed, AI pages are queued to run again, and
                            // every file stores a clone of its filter's values and new filterData.
                            if (AppSettings.get(this@FilterActivity).isIaaEnabled()) {
                                val pageAdapter = pagerAdapter
                                if (pageAdapter != null) {
                                    pageAdapter.adjusted = true
                                    val filters = pageAdapter.filterMap
                                    for ((key, value) in filters) {
                                        pageAdapter.processedPaths.remove(key)
                                        if (value != filter) {
                                            value.applyValuesFrom(filter.adjustableFilters)
                                        }
                                        if (value is SuperMivoRa) {
                                            pageAdapter.reprocessPaths.add(key)
                                        }
                                    }
                                    for (file in pageAdapter.files) {
                                        val path = file.path
                                        val applied = filters[path] ?: filter
                                        pageAdapter.adjustments[path] = applied.cloneFilters()
                                        file.filterData = FilterData.from(applied)
                                    }
                                }
                                val position = currentPage
                                // Neighbouring pages that are kept in memory are redrawn too
                                for (i in position - 2..position + 2) {
                                    // Example: position 0 of 5 pages → i runs −2..2 and only pages
                                    // 1 and 2 are redrawn.
                                    if (i >= 0 && i < pageFiles.size && i != currentPage) {
                                        pagerAdapter?.notifyItemChanged(i)
                                    }
                                }
                            } else {
                                val pageAdapter = pagerAdapter
                                if (pageAdapter != null) {
                                    val position = currentPage
                                    pageAdapter.adjusted = true
                                    // Without the setting only the current position is saved: all
                                    // its files in view mode 4, otherwise its one file.
                                    val targets = if (pageAdapter.viewMode == 4) {
                                        pageAdapter.filesForPage(position)
                                    } else {
                                        listOfNotNull(pageAdapter.fileAt(position))
                                    }
                                    for (file in targets) {
                                        val path = file.path
                                        val applied = pageAdapter.filterMap[path] ?: filter
                                        pageAdapter.adjustments[path] = applied.cloneFilters()
                                        file.filterData = FilterData.from(applied)
                                    }
                                }
                            }
                        }
                        // Both apply and cancel hide the panel and restore the window's status bar
                        // settings.
                        adjustBottomView?.visibility = View.GONE
                        adjustOverlay?.visibility = View.GONE
                        window.decorView.systemUiVisibility = 8208
                        setStatusBarColor2(-1, true)
                    }

                    // Live preview: each value change clears the processed mark and sets the
                    // value. View mode 4 changes every file and redraws item 0; other modes change
                    // only the current page. Payload 112 asks for a partial redraw.
                    override fun onValueChanged(adjustableType: filtertype.FilterType, value: Float) {
                        val pageAdapter = pagerAdapter
                        if (pageAdapter != null) {
                            val position = currentPage
                            val payload = 112
                            val filters = pageAdapter.filterMap
                            val processed = pageAdapter.processedPaths
                            if (pageAdapter.viewMode == 4) {
                                val files = pageAdapter.files
                                for (i in 0 until files.size) {
                                    val path = files[i].path
                                    processed.remove(path)
                                    filters[path]?.setFilterValue(adjustableType, value)
                                }
                                pageAdapter.notifyItemChanged(0, payload)
                                return
                            }
                            val file = pageAdapter.fileAt(position)
                            if (file != null) {
                                val path = file.path
                                if (path != null) {
                                    processed.remove(path)
                                    filters[path]?.setFilterValue(adjustableType, value)
                                }
                            }
                            pageAdapter.notifyItemChanged(position, payload)
                        }
                    }
                }
                val overlay = adjustOverlay
                if (overlay != null) {
                    setThrottledClickListener(overlay, 600L, OptionLambda(listener, 2))
                }
                adjustBottomView?.setFilters(filter.adjustableFilters, listener)
            }
        }
    }

    /**
     * Opens at most one dialog. Only the Done path logs "nonet". Retry repeats an AI pick on the
     * current page or repeats Done. Cancel re-enables Done and posts an actions update. Settings
     * opens the wireless settings, with NetworkCheckCallback handling the return.
     */
    fun showNoNetworkDialog(fromFilterSelect: Boolean) {
        val dialog = noNetworkDialog
        if (dialog == null || !dialog.isShowing) {
            if (!fromFilterSelect) {
                logDoneResult("nonet")
            }
            noNetworkDialog = NoNetworkDialog.create(this, object : NoNetworkDialog.Listener {
                override fun onCancel() {
                    doneButton?.isEnabled = true
                    AnalyticsLogger.logFilter("filter_nonet_cancel")
                    Handler(Looper.getMainLooper()).post(ActionsStateRunnable(this@FilterActivity, fromFilterSelect, 1))
                }

                override fun onRetry() {
                    if (fromFilterSelect) {
                        // The page's current type is passed as the previous filter so
                        // onFilterSelected sees a switch to AI; an unknown type counts as
                        // SUPER_AUTO.
                        val type = pagerAdapter?.filterTypeAt(currentPage) ?: FilterType2.SUPER_AUTO
                        onFilterSelected(
                            FilterFactory.create(FilterType2.SUPER_AI, this@FilterActivity),
                            FilterFactory.create(type, this@FilterActivity),
                        )
                        return
                    }
                    noNetworkDialog?.dismiss()
                    onDoneClick(false)
                }

                override fun onOpenSettings() {
                    val intent = Intent("android.settings.WIRELESS_SETTINGS")
                    resultListener = NetworkCheckCallback(this@FilterActivity, this, fromFilterSelect)
                    resultLauncher.launch(intent)
                }
            })
            AnalyticsLogger.logFilter("filter_nonet_show")
            noNetworkDialog?.show()
        }
    }

    /**
     * If no page uses AI any more, it saves instead of asking. Otherwise it lists the AI pages
     * (all, one, up to five by number, or a count), and closing the dialog re-enables Done. The
     * show event is sent once per screen, surviving recreation.
     */
    fun showRemoveAiDialog() {
        val dialog = removeDialog
        if (dialog == null || !dialog.isShowing) {
            if (!hasMivoRa()) {
                premiumDialogPending = false
                startDone()
                return
            }
            premiumDialogPending = true
            val aiPages = ArrayList<Int>()
            for (index in pageFiles.indices) {
                if (pagerAdapter?.filterAt(index) is SuperMivoRa) {
                    aiPages.add(index)
                }
            }
            val message = if (aiPages.size == pageFiles.size) {
                getString(2131952429)
            } else if (aiPages.size == 1) {
                getString(2131952430, (aiPages.first() + 1).toString())
            } else if (aiPages.size <= 5) {
                getString(2131952431, aiPages.joinToString(",") { (it + 1).toString() })
            } else {
                getString(2131952432, aiPages.size.toString())
            }
            val newDialog = RemoveAiDialog(this, message) {
                premiumDialogPending = false
                doneButton?.isEnabled = true
                AnalyticsLogger.logFilter("filter_remove_click_close")
            }
            newDialog.setup()
            removeDialog = newDialog
            if (!premiumRemoveDialogShowReported) {
                premiumRemoveDialogShowReported = true
                AnalyticsLogger.logFilter("filter_remove_show")
            }
            removeDialog?.show()
        }
    }

    /**
     * Starts AI jobs for pages off screen whose filter is AI and that have no cache; pages at the
     * current position are left to the pager. maxSize is twice the screen width with a floor of 1,
     * for example 1080 px → 2160.
     */
    fun startBackgroundAi() {
        val adapter = pagerAdapter
        if (adapter != null) {
            pruneAiRequests()
            val width = resources.displayMetrics.widthPixels * 2
            val maxSize = if (width < 1) 1 else width
            val visiblePaths = HashSet<String>()
            for (file in adapter.filesForPage(currentPage)) {
                visiblePaths.add(file.path)
            }
            val pending = ArrayList<Pair<AiFile, BaseGroupFilter>>()
            for (file in adapter.files) {
                val path = file.path
                val filter = adapter.filterMap[path]
                var pair: Pair<AiFile, BaseGroupFilter>? = null
                if (!visiblePaths.contains(path) && filter is SuperMivoRa && !file.hasAiCache(adapter.context)) {
                    pair = Pair(file, filter)
                }
                if (pair != null) {
                    pending.add(pair)
                }
            }
            for ((file, filter) in pending) {
                val path = file.path
                val request = aiRequests[path]
                // An active request for the same filter instance is kept. A missing, finished or
                // stale one is replaced.
                if (request == null || request.filter != filter || !request.job.isActive) {
                    request?.job?.cancel(null)
                    // LAZY start lets the map entry and completion handler be in place before the
                    // job can run or end, so AiRequestCompletion sees this request.
                    val job = launch(
                        Dispatchers.IO,
                        CoroutineStart.LAZY,
                    ) { AiProcessingCoroutine(file, this@FilterActivity, filter, maxSize) }
                    val newRequest = BackgroundAiRequest(file, filter, job)
                    aiRequests[path] = newRequest
                    job.invokeOnCompletion(AiRequestCompletion(this, path, newRequest))
                    job.start()
                }
            }
            return
        }
    }

    /**
     * The three action buttons are dimmed to half alpha while disabled; null views are skipped.
     */
    fun setActionsDisabled(disabled: Boolean) {
        for (view in listOf(firstActionView, secondActionView, thirdActionView)) {
            view?.isEnabled = !disabled
            view?.alpha = if (disabled) 0.5f else 1.0f
        }
    }

    fun updatePageCounter(index: Int) {
        val counter = pageCounter
        if (counter != null) {
            val size = pageFiles.size
            if (size > 0) {
                // Width is fixed to the widest possible text to avoid jumping
                val sample = "$size/$size"
                // Example: 12 pages measure "12/12" and the min width is that width rounded up
                // plus both compound paddings; page index 3 then shows "4/12". With no pages
                // nothing changes.
                val textWidth = ceil(counter.paint.measureText(sample).toDouble()).toInt()
                val withLeft = counter.compoundPaddingLeft + textWidth
                val minWidth = counter.compoundPaddingRight + withLeft
                if (counter.minWidth != minWidth) {
                    counter.minWidth = minWidth
                }
                counter.text = "${index + 1}/$size"
                return
            }
        }
    }

    /**
     * Buttons show only for several pages, after the auto filter, outside the ID_OTHER types.
     * Example: page 0 of 3 → previous hidden, next visible; page 2 → next hidden.
     */
    fun updateNavButtons() {
        val size = pageFiles.size
        if (size > 1 && !autoFilterPending) {
            val type = documentType
            if (type != AiDocumentType.TYPE_CREATE_NEW_ID_OTHER && type != AiDocumentType.TYPE_ADD_NEW_ID_OTHER) {
                prevButton?.visibility = if (currentPage > 0) View.VISIBLE else View.GONE
                nextButton?.visibility = if (currentPage < pageFiles.size - 1) View.VISIBLE else View.GONE
                return
            }
        }
        prevButton?.visibility = View.GONE
        nextButton?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = 2131558456

    /**
     * Only request 105 is handled here, and super always runs. Result 317 refreshes the current
     * position, 319 refreshes every page, and 3102 reloads the ID card template.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 105) {
            if (resultCode == 317) {
                if (entryType == 204) {
                    hasChanges = true
                }
                autoFilterPending = false
                applyJob?.cancel(null)
                applyJob = null
                val file = getCurrentFile()
                if (file != null) {
                    val path = file.path
                    if (path != null) {
                        // The current page's request and registry task go first, so an old AI
                        // result cannot land on the changed page.
                        cancelAiRequests(setOf(path), true)
                    }
                }
                val adapter = pagerAdapter
                if (adapter != null) {
                    val position = currentPage
                    val positionFile = adapter.fileAt(position)
                    if (positionFile != null) {
                        adapter.resetFile(positionFile)
                    }
                    val filters = adapter.filterMap
                    val cache = adapter.bitmapCache
                    // View mode 4 drops every file's filter bitmap and the whole cache; other
                    // modes drop the current page's bitmap, cache entry and AI results and reload
                    // it.
                    if (adapter.viewMode == 4) {
                        val files = adapter.files
                        for (i in 0 until files.size) {
                            val filter = filters[files[i].path]
                            if (filter != null) {
                                filter.bitmap = null
                            }
                        }
                        cache.lruCache?.evictAll()
                    } else {
                        val current = adapter.fileAt(position)
                        if (current != null) {
                            val filter = filters[current.path]
                            if (filter != null) {
                                filter.bitmap = null
                            }
                            cache.remove(current.path)
                            adapter.clearAiResults(listOf(current))
                            adapter.reloadPage(position, current)
                        }
                    }
                    adapter.notifyItemChanged(position)
                }
                // The current page's AI work starts again, and the strip is rebuilt and rebound to
                // that page's file.
                scheduleBackgroundAi()
                thumbnailAdapter?.notifyDataSetChanged()
                val current = getCurrentFile()
                if (current != null) {
                    thumbnailAdapter?.setAiFile(current, getStrength(current))
                }
            } else if (resultCode == 319) {
                if (entryType == 204) {
                    hasChanges = true
                }
                autoFilterPending = false
                applyJob?.cancel(null)
                applyJob = null
                // All pages changed, so every page's requests and registry tasks are cancelled
                // before each page is reset and reloaded.
                val paths = HashSet<String>()
                for (file in pageFiles) {
                    paths.add(file.path)
                }
                cancelAiRequests(paths, true)
                val adapter = pagerAdapter
                if (adapter != null) {
                    val current = adapter.fileAt(currentPage)
                    val files = adapter.files
                    if (current != null) {
                        val others = files.filter { it !== current }
                        // Every file's AI result is cleared, with the current page's file passed
                        // last.
                        adapter.clearAiResults(others + listOf(current))
                    }
                    files.forEachIndexed { index, file ->
                        adapter.resetFile(file)
                        val filter = adapter.filterMap[file.path]
                        if (filter != null) {
                            filter.bitmap = null
                        }
                        adapter.reloadPage(index, file)
                    }
                    adapter.bitmapCache.lruCache?.evictAll()
                    adapter.notifyDataSetChanged()
                }
                scheduleBackgroundAi()
                val current = getCurrentFile()
                if (current != null) {
                    thumbnailAdapter?.setAiFile(current, getStrength(current))
                }
            } else if (resultCode == 3102) {
                // Any failure while reloading the template is only printed, leaving the old
                // template on screen.
                try {
                    val template = AppSettings.get(this).getFic()
                    idCardInfo = template
                    idCardInfoText?.text = template.name
                    val adapter = pagerAdapter
                    if (adapter != null) {
                        adapter.idCardTemplate = idCardInfo!!
                        adapter.attachedView?.post(TemplateRefreshRunnable(adapter, 0))
                    }
                    val type = documentType
                    if (type != null) {
                        val name = DocumentTypes.idCardEventName(type)
                        if (name != null) {
                            AnalyticsLogger.logIdCard(
                                "IDCard_filter_change_" + name + "_" +
                                    idCardInfo?.let { it.name },
                            )
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open adjust panel is cancelled instead of leaving. With "eb_ifr" set, the crop screen
     * reopens for request 105 with the page id from "el_pfi" (−1 if absent). The pending entry
     * flag is cleared before leaving.
     */
    override fun onBackPressed() {
        AnalyticsLogger.logFilter("filter_back_click")
        val panel = adjustBottomView
        if (panel != null && panel.visibility == View.VISIBLE) {
            adjustBottomView?.listener?.onModeChanged(false)
            return
        }
        logBackEvents()
        if (intent.getBooleanExtra("eb_ifr", false)) {
            val longExtra = intent.getLongExtra("el_pfi", -1L)
            CropActivity.startWithType(this, 105, longExtra, null, cacheAiDocumentType = documentType ?: AiDocumentType.TYPE_CREATE_NEW)
        }
        AppSettings.get(this).pendingEntryFlag = false
        super.onBackPressed()
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the premium and Done fields; a fresh start uses 0, false, "" or null.
        paywallReturnCount = savedInstanceState?.getInt(STATE_PREMIUM_PAYWALL_RETURN_COUNT) ?: 0
        premiumRemoveBannerEnabled = savedInstanceState?.getBoolean(STATE_PREMIUM_REMOVE_BANNER_ENABLED) ?: false
        premiumPaywallAction = savedInstanceState?.getInt(STATE_PREMIUM_PAYWALL_ACTION) ?: 0
        premiumPaywallPaused = savedInstanceState?.getBoolean(STATE_PREMIUM_PAYWALL_PAUSED) ?: false
        pendingDoneAnimation = savedInstanceState?.getBoolean(STATE_PENDING_DONE_ANIMATION) ?: false
        premiumDialogPending = savedInstanceState?.getBoolean(STATE_PREMIUM_DIALOG_PENDING) ?: false
        premiumBannerFailureSuppressed = savedInstanceState
            ?.getBoolean(STATE_PREMIUM_BANNER_FAILURE_SUPPRESSED) ?: false
        filterDoneEntry = savedInstanceState?.getString(STATE_PENDING_FILTER_DONE_ENTRY) ?: ""
        reportDirectDoneResult = savedInstanceState?.getBoolean(STATE_REPORT_DIRECT_DONE_RESULT) ?: false
        visiblePremiumBannerAnalyticsType = savedInstanceState
            ?.getString(STATE_VISIBLE_PREMIUM_BANNER_ANALYTICS_TYPE)
        premiumRemoveDialogShowReported = savedInstanceState
            ?.getBoolean(STATE_PREMIUM_REMOVE_DIALOG_SHOW_REPORTED) ?: false
        filterChangedByPremiumRemove = savedInstanceState
            ?.getBoolean(STATE_FILTER_CHANGED_BY_PREMIUM_REMOVE) ?: false
        AppSettings.get(this).setScene(2)
        val typeValue = intent.getIntExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
        entryType = typeValue
        // Entry type 204 leaves documentType null and starts without the pending auto filter.
        if (typeValue != 204) {
            documentType = DocumentTypes.fromValue(typeValue)
        } else {
            autoFilterPending = false
        }
        sourceBatch = DocumentSession.get(this).currentDocument
        idCardInfo = AppSettings.get(this).getFic()
        titleView = findViewById(2131363430)
        pageCounter = findViewById(2131363594)
        titleIconView = findViewById(2131362605)
        idCardHintView = findViewById(2131362868)
        idCardInfoText = findViewById(2131363622)
        nextButton = findViewById(2131362641)
        prevButton = findViewById(2131362686)
        scanTip = findViewById(2131363172)
        toolContainer = findViewById(2131362777)
        toolImage = findViewById(2131362558)
        toolText = findViewById(2131363362)
        firstActionView = findViewById(2131362840)
        firstActionIcon = findViewById(2131362659)
        firstActionLabel = findViewById(2131363510)
        secondActionView = findViewById(2131362854)
        secondActionIcon = findViewById(2131362661)
        secondActionLabel = findViewById(2131363559)
        pager = findViewById(2131363737)
        adjustBottomView = findViewById(2131361884)
        adjustOverlay = findViewById(2131363706)
        doneButton = findViewById(2131362601)
        doneLottie = findViewById(2131362742)
        paperLayout = findViewById(2131363025)
        thumbnailList = findViewById(2131363091)
        bannerAnchor = findViewById(2131362297)
        premiumBanner = findViewById(2131363047)
        bannerImage = findViewById(2131362685)
        val bannerLottie = findViewById<LottieAnimationView>(2131362743)
        // Before Android P the animation view is told not to apply opacity to its layers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            bannerLottie.setApplyingOpacityToLayersEnabled(false)
        }
        bannerAnimation = bannerLottie
        bannerText = findViewById(2131363589)
        val hintView = findViewById<AppCompatTextView>(2131363588)
        val hintText = getString(2131952463)
        var hintValue: CharSequence = hintText
        // When the icon loads, the hint starts with U+FFFC, which IconSpan draws as the icon. The
        // inset adds iconGap on the right, so the bounds are iconSize + iconGap wide, and the
        // layout direction of the first locale is passed on. Without the icon the plain text is
        // used.
        val icon = ContextCompat.getDrawable(this, 2131231194)
        if (icon != null) {
            val iconSize = resources.getDimensionPixelSize(2131165325)
            val iconGap = resources.getDimensionPixelSize(2131165435)
            val rtl = TextUtils.getLayoutDirectionFromLocale(resources.configuration.locales[0]) == 1
            val drawable = InsetDrawable(icon, 0, 0, iconGap, 0)
            drawable.setBounds(0, 0, iconSize + iconGap, iconSize)
            val spannable = SpannableString("\ufffc" + hintText)
            spannable.setSpan(IconSpan(drawable, rtl), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            hintValue = spannable
        }
        hintView.text = hintValue
        hintView.contentDescription = getString(2131952463)
        bannerHintText = hintView
        bannerActionText = findViewById(2131363590)
        // Pages whose file is missing and that have no backup are deleted from the session and
        // logged; no usable pages leads to a restore attempt or finish.
        val batchPages = DocumentSession.get(this).currentDocument?.loadFiles()
        if (batchPages != null && batchPages.isNotEmpty()) {
            val validPages = ArrayList<AiFile>()
            val brokenPages = ArrayList<AiFile>()
            for (i in 0 until batchPages.size) {
                if (i >= 0 && i < batchPages.size) {
                    if (!batchPages[i].exists(this) && batchPages[i].backupPath == null) {
                        brokenPages.add(batchPages[i])
                    } else {
                        validPages.add(batchPages[i])
                    }
                }
            }
            if (brokenPages.isNotEmpty()) {
                EventLogger.log("exception", "filter page save2")
                for (i in 0 until brokenPages.size) {
                    if (i >= 0 && i < brokenPages.size) {
                        DocumentSession.get(this).deleteFile(brokenPages[i])
                    }
                }
            }
            if (validPages.isEmpty()) {
                if (!CreateRestoreRepo.get().restoreOrFinish(this)) {
                    finish()
                    return
                }
            } else {
                loadDocument()
                val type = documentType
                if (type != null) {
                    val createMode = type.actionType
                    // Separate first-use events per document kind: passports and ID cards each
                    // have their own, and ID_OTHER reports as an ID card. Other types log nothing
                    // here.
                    val isNewUser = UvTracker.isNewUserFirst(this, createMode)
                    val category = type.captureMode
                    if (isNewUser) {
                        if (category == CaptureMode.NORMAL_DOC) {
                            EventLogger.log("docs_new_uv", "docs_new_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_CARD) {
                            EventLogger.log("id_new_uv", "id_new_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_OTHER) {
                            EventLogger.log("id_new_uv", "id_new_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT) {
                            EventLogger.log("passport_new_uv", "passport_new_filter_show")
                        }
                    }
                    if (UvTracker.isFirst(this, createMode)) {
                        if (category == CaptureMode.NORMAL_DOC) {
                            EventLogger.log("docs_uv", "docs_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_CARD) {
                            EventLogger.log("id_uv", "id_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_OTHER) {
                            EventLogger.log("id_uv", "id_filter_show")
                        } else if (type == AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT) {
                            EventLogger.log("passport_uv", "passport_filter_show")
                        }
                    }
                }
                pageFiles = validPages
                // ID cards start from the cached filter type, other documents from getIfAi().
                var defaultFilter = if (documentType?.captureMode == CaptureMode.ID_CARD) {
                    AppSettings.get(this).getCachedFilterType()
                } else {
                    AppSettings.get(this).getIfAi()
                }
                val supportedFilters = FilterTypes.forGroup(getDocumentKindName())
                var offlineFallback = false
                // When offline and SUPER_AUTO is supported, the screen starts on SUPER_AUTO. If
                // the default was AI on plan "A1", the "pb_ifafa" flag is also set once.
                if (entryType != 204) {
                    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                    if (networkCapabilities == null ||
                        !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    ) {
                        val autoFilter = FilterType2.SUPER_AUTO
                        if (supportedFilters.contains(autoFilter)) {
                            if (defaultFilter == FilterType2.SUPER_AI) {
                                if (ServerConfig.get().getMivoRaPlan(applicationContext) == "A1") {
                                    val prefs = AppSettings.get(this)
                                    if (prefs.aiFallbackShown == null) {
                                        prefs.aiFallbackShown =
                                            AppPreferences.get(prefs.context).prefs.getBoolean("pb_ifafa", false)
                                    }
                                    val fallbackShown = prefs.aiFallbackShown!!
                                    if (!fallbackShown) {
                                        val updated = AppSettings.get(this)
                                        updated.aiFallbackShown = true
                                        AppPreferences.get(updated.context).putBoolean("pb_ifafa", true)
                                    }
                                }
                            }
                            defaultFilter = autoFilter
                            offlineFallback = true
                        }
                    }
                }
                // Online, an AI default with no saved "ps_ft" value keeps AI for this screen but
                // stores SUPER_AUTO for later. An unsupported default, or any default under entry
                // type 204, becomes SUPER_DOCS; the 204 path replaces it further down.
                if (!offlineFallback) {
                    if (supportedFilters.contains(defaultFilter) && entryType != 204) {
                        val saved = AppPreferences.get(applicationContext).prefs.getString("ps_ft", "")
                        if ((saved ?: "").length == 0 && defaultFilter == FilterType2.SUPER_AI) {
                            AppSettings.get(this).setFilterType(FilterType2.SUPER_AUTO)
                        }
                    } else {
                        defaultFilter = FilterType2.SUPER_DOCS
                    }
                }
                defaultFilterType = defaultFilter
                activeFilter = defaultFilter
                val firstFile = pageFiles.firstOrNull()
                // Entry type 204 resolves the first page's own filter; the ID_OTHER types reuse
                // its stored group type; other types have none.
                val initialFilter: FilterType2? = if (firstFile != null) {
                    if (entryType == 204) {
                        resolveFilterType(firstFile)
                    } else {
                        val docType = documentType
                        if (docType == AiDocumentType.TYPE_CREATE_NEW_ID_OTHER ||
                            docType == AiDocumentType.TYPE_ADD_NEW_ID_OTHER
                        ) {
                            firstFile.filterData?.groupFilterType
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
                val tipView = findViewById<View>(2131362286)
                val anchorView: View = toolImage ?: findViewById(2131362558)
                val tipViews = listOf(findViewById<View>(2131363361), findViewById<View>(2131362557))
                val canShow = LazyViewSupplier(this, 0)
                val controller = TipBubbleController(tipView, anchorView, tipViews, canShow)
                // A tip that was on screen before recreation counts as seen and is not shown
                // again.
                if (savedInstanceState != null && savedInstanceState.getBoolean("state_apply_tip_shown")) {
                    controller.markTipsSeen()
                }
                applyTipController = controller
                // View modes: 4 for ID_OTHER, 3 for ID cards, 2 for passports and 1 for everything
                // else. The template is passed only for modes 2–4.
                val viewMode = when (documentType) {
                    AiDocumentType.TYPE_CREATE_NEW_ID_OTHER, AiDocumentType.TYPE_ADD_NEW_ID_OTHER -> 4
                    AiDocumentType.TYPE_CREATE_NEW_ID_CARD, AiDocumentType.TYPE_ADD_NEW_ID_CARD -> 3
                    AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT, AiDocumentType.TYPE_ADD_NEW_ID_PASSPORT -> 2
                    else -> 1
                }
                var template = idCardInfo
                if (viewMode == 1) {
                    template = null
                }
                val hasInitialFilter = initialFilter != null
                // In mode 1, with no initial filter and an AI default, the adapter applies AI
                // itself; the explicit applyFilterType below is then skipped.
                val autoAi = viewMode == 1 && !hasInitialFilter && defaultFilterType == FilterType2.SUPER_AI
                pagerAdapter = FilterAdapter2(
                    this, pageFiles, idCardResults, this, viewMode, template, pager, initialFilter,
                    if (!autoAi) null else defaultFilterType,
                )
                val isIdCard = documentType?.captureMode == CaptureMode.ID_CARD
                thumbnailAdapter = FilterAdapter(this, this, isIdCard)
                // The pager preloads for non-ID documents and for entry type 204.
                if (getDocumentKindName() != "I" || entryType == 204) {
                    pagerAdapter?.preload(null, PreloadCallback(2))
                }
                val createMode = documentType?.actionType
                // Only create-new flows load the result and exit ads; add-new flows only copy the
                // camera flag.
                if (createMode == ActionType.CREATE_NEW) {
                    fromCameraTemp = sourceBatch?.fromCameraTemp ?: false
                    ResultAdLoader.get().load(this)
                    ExitAdLoader.get().load(this)
                } else if (createMode == ActionType.ADD_NEW) {
                    fromCameraTemp = sourceBatch?.fromCameraTemp ?: false
                }
                // The new-user event fires for a user with no folders and no documents, once per
                // session, and never for the "ocr" kind.
                if (FileDataRepo.get(this).aiDocuments.size <= 1) {
                    if (FileDataRepo.get(this).aiFolders.isEmpty() && FileDataRepo.get(this).aiDocuments.isEmpty()) {
                        val docType = documentType
                        if (docType != null) {
                            var name = DocumentTypes.newUserEventName(docType)
                            if (name != null) {
                                if (name == "ocr") {
                                    name = null
                                }
                                if (name != null) {
                                    val events = DocumentSession.get(this).reportedEvents
                                    val added = synchronized(events) {
                                        events.keys.add("new_filter_show")
                                    }
                                    if (added) {
                                        AnalyticsLogger.logEvent("new_user", "new_filter_show_" + name)
                                    }
                                }
                            }
                        }
                    }
                }
                toolImage?.setOnClickListener(ActionClickListener2(this, 0))
                toolText?.setOnClickListener(ClickDispatcher(this, 0))
                if (showEntryAnimation) {
                    doneLottie?.visibility = View.VISIBLE
                    doneLottie?.playAnimation()
                } else {
                    doneLottie?.visibility = View.GONE
                }
                val docTypeForSingle = documentType
                // Multi-page batches outside the ID_OTHER types get the panel's multi-page form.
                adjustBottomView?.setIsSingle(
                    !(pageFiles.size > 1 && docTypeForSingle != AiDocumentType.TYPE_CREATE_NEW_ID_OTHER &&
                        docTypeForSingle != AiDocumentType.TYPE_ADD_NEW_ID_OTHER),
                )
                if (documentType?.captureMode == CaptureMode.ID_CARD) {
                    val view = firstActionView
                    if (view != null) {
                        setThrottledClickListener(view, 1000L, SettingsToggleLambda(this, 1))
                    }
                } else {
                    firstActionView?.setOnClickListener(ActivityToggleClickListener(this, 1))
                }
                if (entryType != 204 && documentType?.captureMode != CaptureMode.ID_CARD && !ocrEnabled) {
                    secondActionView?.setOnClickListener(MenuClickListener(this, 0))
                } else {
                    val view = secondActionView
                    if (view != null) {
                        setThrottledClickListener(view, 1000L, ViewClickHandler2(this, 3))
                    }
                }
                findViewById<View>(2131362582).setOnClickListener(MultiActionClickListener(this, 1))
                val third = findViewById<View>(2131362817)
                thirdActionView = third
                if (third != null) {
                    setThrottledClickListener(third, 600L, ViewClickHandler(this, 3))
                }
                val done = doneButton
                if (done != null) {
                    setThrottledClickListener(done, 600L, app.batch.adapter.ClickHandler(this, 1))
                }
                val actionText = bannerActionText
                if (actionText != null) {
                    setThrottledClickListener(actionText, 600L, BannerActionClick(this, 3))
                }
                val hint = bannerHintText
                if (hint != null) {
                    setThrottledClickListener(hint, 600L, app.ui.handlers.ClickHandler(this, 2)::invoke)
                }
                thumbnailList?.setHasFixedSize(true)
                thumbnailList?.adapter = thumbnailAdapter
                thumbnailList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                updateTitleBar()
                // Action icons and labels depend on the mode: entry type 204, ID cards, OCR, or
                // plain rotate.
                if (entryType == 204) {
                    firstActionIcon?.setImageResource(2131231902)
                    firstActionLabel?.text = getString(2131952485)
                    secondActionIcon?.setImageResource(2131231761)
                    secondActionLabel?.text = getString(2131951845)
                } else if (documentType?.captureMode == CaptureMode.ID_CARD) {
                    firstActionIcon?.setImageResource(2131231855)
                    firstActionLabel?.text = getString(2131951888)
                    secondActionIcon?.setImageResource(2131231696)
                    secondActionLabel?.text = getString(2131951875)
                } else if (ocrEnabled) {
                    firstActionIcon?.setImageResource(2131231902)
                    firstActionLabel?.text = getString(2131952485)
                    secondActionIcon?.setImageResource(2131231887)
                    secondActionLabel?.text = getString(2131952453)
                    EventLogger.log("ocr_result", "ocr_show_from_filter")
                    EventLogger.log("ocr_result", "ocr_show")
                    AnalyticsLogger.logFilter("filter_recognize_show")
                } else {
                    firstActionIcon?.setImageResource(2131231902)
                    firstActionLabel?.text = getString(2131952486)
                    secondActionIcon?.setImageResource(2131231903)
                    secondActionLabel?.text = getString(2131952487)
                    AnalyticsLogger.logFilter("filter_right_show")
                }
                if (entryType != 204) {
                    if (pageFiles.size > 1) {
                        EventLogger.log("multicrop_ask", "multifilter_show")
                    }
                    val mode = documentType?.actionType
                    if (mode == null || !DocumentTypes.isAddMode(mode)) {
                        AnalyticsLogger.logEvent("show", 
                            "filter_show_" + if (documentType?.captureMode == CaptureMode.OCR) "ocr" else "docs",
                        )
                    }
                }
                pager?.adapter = pagerAdapter
                // One page on each side is kept attached, which is why applying adjustments
                // redraws neighbours as well.
                pager?.offscreenPageLimit = 1
                pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    var scrollState = 0

                    override fun onPageScrollStateChanged(state: Int) {
                        scrollState = state
                        if (state == 0) {
                            updateNavButtons()
                        }
                    }

                    // Each selection updates currentPage and the actions' enabled state. After the
                    // first call it also syncs the strip to the page's filter, retries pending
                    // background AI and refreshes the nav buttons when scrolling has stopped. The
                    // counter, watermark label and banner are refreshed every time.
                    override fun onPageSelected(position: Int) {
                        currentPage = position
                        setActionsDisabled(isAiProcessing())
                        if (firstPageSeen) {
                            val filter = pagerAdapter?.filterAt(position)
                            val file = getCurrentFile()
                            val syncFilter = PageFilterSync(this@FilterActivity, 0)
                            if (filter != null && file != null) {
                                syncFilter.invoke(filter, file)
                            }
                            if (pendingSelectedPath != null) {
                                scheduleBackgroundAi()
                            }
                            if (pageFiles.size > 1) {
                                val type = documentType
                                if (type != AiDocumentType.TYPE_CREATE_NEW_ID_OTHER &&
                                    type != AiDocumentType.TYPE_ADD_NEW_ID_OTHER && scrollState == 0
                                ) {
                                    updateNavButtons()
                                }
                            }
                        } else {
                            firstPageSeen = true
                        }
                        updatePageCounter(currentPage)
                        if (position != 0) {
                            userSwipedPages = true
                        }
                        updateWatermarkLabel()
                        updatePremiumBanner()
                    }
                })
                // Multi-page batches outside ID_OTHER get the counter and nav buttons; others hide
                // them.
                val navType = documentType
                if (pageFiles.size > 1 && navType != AiDocumentType.TYPE_CREATE_NEW_ID_OTHER &&
                    navType != AiDocumentType.TYPE_ADD_NEW_ID_OTHER
                ) {
                    pageCounter?.visibility = View.VISIBLE
                    updatePageCounter(0)
                    prevButton?.setOnClickListener(app.details.menu.ClickDispatcher(this, 1))
                    nextButton?.setOnClickListener(ViewClickDispatcher(this, 2))
                    updateNavButtons()
                } else {
                    pageCounter?.visibility = View.GONE
                    prevButton?.visibility = View.GONE
                    nextButton?.visibility = View.GONE
                }
                // The pager's bottom inset is the part covered by the counter: pager bottom minus
                // counter top, at least 0. Example: bottom 1800, top 1700 → 100. If either view is
                // not laid out yet, a layout listener computes it later.
                val pagerView = pager
                if (pagerView != null) {
                    val counter = pageCounter
                    if (counter != null) {
                        if (counter.visibility != View.VISIBLE) {
                            pagerAdapter?.setBottomInset(0)
                        } else if (pagerView.isLaidOut && !pagerView.isLayoutRequested) {
                            if (counter.isLaidOut && !counter.isLayoutRequested) {
                                val adapter = pagerAdapter
                                if (adapter != null) {
                                    val inset = pagerView.bottom - counter.top
                                    adapter.setBottomInset(if (inset < 0) 0 else inset)
                                }
                            } else {
                                counter.addOnLayoutChangeListener(BottomOffsetLayoutListener(this, pagerView))
                            }
                        } else {
                            pagerView.addOnLayoutChangeListener(LayoutWaitListener(counter, this))
                        }
                    }
                }
                val idCardType = documentType
                if (idCardType != null) {
                    val name = DocumentTypes.idCardEventName(idCardType)
                    if (name != null) {
                        AnalyticsLogger.logIdCard("IDCard_filter_show_" + name)
                    }
                }
                // Batch filtering is on only for ID card mode 3.
                batchFilterMode = viewMode == 3
                val first = pageFiles.firstOrNull()
                var loadingMode = 2
                if (first != null) {
                    thumbnailAdapter?.setAiFile(first, getStrength(first))
                    if (entryType != 204) {
                        // The one-shot entry flag is consumed here, and when set it stops the
                        // preload path below.
                        val entryFlag = AppSettings.get(this).pendingEntryFlag
                        if (entryFlag) {
                            AppSettings.get(this).pendingEntryFlag = false
                        }
                        var preloading = false
                        if (getDocumentKindName() != "I") {
                            val defaultType = defaultFilterType
                            // A docs or image-2 default on non-ID documents is applied through a
                            // pager preload. Otherwise the strip selects the default now, the
                            // pager applies it unless autoAi, and AI starts background work.
                            if ((defaultType == FilterType2.SUPER_DOCS || defaultType == FilterType2.SUPER_IMAGE_2) &&
                                entryType != 204 && !entryFlag
                            ) {
                                pagerAdapter?.preload(defaultType, ActionHandler2(this, 2))
                                preloading = true
                            }
                        }
                        if (!preloading) {
                            thumbnailAdapter?.selectFilterType(defaultFilterType, true)
                            val filterAdapter = thumbnailAdapter
                            if (filterAdapter != null) {
                                val selected = filterAdapter.getSelectedFilter()
                                if (!autoAi) {
                                    pagerAdapter?.applyFilterType(selected.filterType, currentPage, true)
                                }
                                if (selected is SuperMivoRa) {
                                    scheduleBackgroundAi()
                                }
                            }
                        }
                    } else {
                        // For entry type 204 the page's own filter becomes both the default and
                        // the active type, so Done compares against it.
                        val resolved = initialFilter ?: resolveFilterType(first)
                        thumbnailAdapter?.selectFilterType(resolved, true)
                        defaultFilterType = resolved
                        activeFilter = resolved
                        thumbnailAdapter?.notifyDataSetChanged()
                    }
                    backgroundTask = ActivityTask(this, 1)
                }
                // Normal documents never wait on the auto filter, so their tool row and nav
                // buttons appear at once.
                if (isNormalDoc()) {
                    autoFilterPending = false
                }
                if (!autoFilterPending) {
                    updateNavButtons()
                    if (pageFiles.size > 1 && documentType?.captureMode != CaptureMode.ID_CARD) {
                        toolContainer?.visibility = View.VISIBLE
                        toolImage?.visibility = View.VISIBLE
                        toolText?.visibility = View.VISIBLE
                    } else {
                        toolContainer?.visibility = View.GONE
                    }
                }
                if (autoFilterPending) {
                    // Setup mode for the pending auto filter: 4 for ID_OTHER, 3 for ID cards, 2
                    // for passports and 1 otherwise, while the header and nav are hidden.
                    loadingMode = when (documentType) {
                        AiDocumentType.TYPE_CREATE_NEW_ID_OTHER, AiDocumentType.TYPE_ADD_NEW_ID_OTHER -> 4
                        AiDocumentType.TYPE_CREATE_NEW_ID_CARD, AiDocumentType.TYPE_ADD_NEW_ID_CARD -> 3
                        AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT, AiDocumentType.TYPE_ADD_NEW_ID_PASSPORT -> loadingMode
                        else -> 1
                    }
                    idCardHintView?.visibility = View.GONE
                    titleIconView?.visibility = View.GONE
                    pageCounter?.visibility = View.GONE
                    prevButton?.visibility = View.GONE
                    nextButton?.visibility = View.GONE
                    val list = findViewById<RecyclerView>(2131363091)
                    list.post(PaperScanSetupRunnable(this, loadingMode, list))
                } else {
                    thumbnailList?.post(ThumbnailScrollRunnable())
                }
                premiumBanner?.post(BannerRunnable(this, 1))
                // A remove-AI dialog that was open before recreation is posted again, unless a
                // paywall is still pending.
                if (premiumDialogPending && premiumPaywallAction == 0) {
                    val banner = premiumBanner
                    if (banner != null) {
                        banner.post(ViewActionRunnable(this, 1))
                        return
                    }
                }
            }
        } else if (!CreateRestoreRepo.get().restoreOrFinish(this)) {
            finish()
        }
    }

    /**
     * Releases what onCreate and initViews set up: the subscription listener, the network callback
     * (an unregister failure is only printed), tip animations and banner timers. Then the
     * background AI requests and registry tasks are cancelled.
     */
    override fun onDestroy() {
        val listener = premiumStateListener
        if (listener != null) {
            IapRepo.getInstance(this).purchaseTypeListeners.remove(listener)
        }
        val monitor = networkMonitor
        if (monitor != null) {
            try {
                monitor.connectivityManager?.unregisterNetworkCallback(monitor.callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val controller = applyTipController
        if (controller != null) {
            controller.handler.removeCallbacks(controller.hideRunnable)
            for (view in controller.views) {
                view.animate().cancel()
            }
        }
        mainHandler.removeCallbacksAndMessages(null)
        if (isFinishing) {
            DebugTracker.mark(this)
        }
        // Background requests are cancelled without touching registry tasks, then every registry
        // task is cancelled and the registry is cleared as a whole.
        cancelAiRequests(null, false)
        for (task in NetTaskRegistry.tasks.values) {
            task?.cancel()
        }
        NetTaskRegistry.tasks.clear()
        super.onDestroy()
    }

    /**
     * A pending paywall is marked paused so onResume can read its outcome; the shared page state
     * is marked hidden.
     */
    override fun onPause() {
        super.onPause()
        if (premiumPaywallAction != 0) {
            premiumPaywallPaused = true
        }
        FilterPageState.isVisible = false
    }

    /**
     * Done is re-enabled on every resume. A paused paywall is settled from the current
     * subscription. Pending result arguments open ResultActivity with result 310 and finish, and a
     * saved AI failure is replayed only if its page and filter are still current.
     */
    override fun onResume() {
        super.onResume()
        doneButton?.isEnabled = true
        if (premiumPaywallAction != 0 && premiumPaywallPaused) {
            onPaywallResult(IapRepo.getInstance(this).isSubscribed(true))
        }
        updatePremiumBanner()
        AnalyticsLogger.logFilter("filter_show" + getAnalyticsSuffix())
        FilterPageState.isVisible = true
        val args = pendingAiResultArgs
        if (args != null) {
            val documentId = args.first
            val useFilterSave = args.second
            val cacheAiDocumentType = args.third
            val abTest = paywallAbTest
            val fromCamera = fromCameraTemp
            val intent = Intent(this, ResultActivity::class.java)
            intent.putExtra("ad_rd", documentId)
            intent.putExtra("in_ufs", useFilterSave)
            intent.putExtra("is_doc_t", true)
            intent.putExtra("rs_cadt", cacheAiDocumentType.code)
            if (abTest != null) {
                intent.putExtra("eb_ea", abTest)
            }
            intent.putExtra("is_from_camera_temp", fromCamera)
            startActivity(intent)
            setResult(310)
            progressDialog?.dismissDialog()
            finish()
        }
        if (!isFinishing) {
            val failure = pendingAiFailure
            if (failure != null) {
                pendingAiFailure = null
                val currentPath = getCurrentFile()?.path
                val file = failure.aiFile
                if (currentPath == file.path) {
                    val filter = pagerAdapter?.filterOf(file)
                    if (filter == failure.filter) {
                        onAiFailure(file, failure.filter)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_PREMIUM_PAYWALL_RETURN_COUNT, paywallReturnCount)
        outState.putBoolean(STATE_PREMIUM_REMOVE_BANNER_ENABLED, premiumRemoveBannerEnabled)
        outState.putInt(STATE_PREMIUM_PAYWALL_ACTION, premiumPaywallAction)
        outState.putBoolean(STATE_PREMIUM_PAYWALL_PAUSED, premiumPaywallPaused)
        outState.putBoolean(STATE_PENDING_DONE_ANIMATION, pendingDoneAnimation)
        val dialog = removeDialog
        // An open remove-AI dialog is saved as pending too, so the recreated screen shows it
        // again.
        val dialogPending = premiumDialogPending || dialog != null && dialog.isShowing
        outState.putBoolean(STATE_PREMIUM_DIALOG_PENDING, dialogPending)
        outState.putBoolean(STATE_PREMIUM_BANNER_FAILURE_SUPPRESSED, premiumBannerFailureSuppressed)
        outState.putString(STATE_PENDING_FILTER_DONE_ENTRY, filterDoneEntry)
        outState.putBoolean(STATE_REPORT_DIRECT_DONE_RESULT, reportDirectDoneResult)
        outState.putString(STATE_VISIBLE_PREMIUM_BANNER_ANALYTICS_TYPE, visiblePremiumBannerAnalyticsType)
        outState.putBoolean(STATE_PREMIUM_REMOVE_DIALOG_SHOW_REPORTED, premiumRemoveDialogShowReported)
        outState.putBoolean(STATE_FILTER_CHANGED_BY_PREMIUM_REMOVE, filterChangedByPremiumRemove)
        val controller = applyTipController
        // Saved as true only while the bubble is visible, and onCreate then marks the tip as seen.
        outState.putBoolean("state_apply_tip_shown", controller != null && controller.root.visibility == View.VISIBLE)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each time focus is regained, FocusRunnable is posted to the pager so it runs after layout.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            pager?.post(FocusRunnable(this, 2))
        }
    }

    /**
     * Reads the OCR mode and launch extras before the views are built. Only plan "A1" registers a
     * network callback and a subscription listener, and both refresh the filter strip when the
     * state changes.
     */
    override fun initViews() {
        ocrEnabled = AppSettings.get(this).isOcrEnabled(this)
        showEntryAnimation = intent.getBooleanExtra("ei_fep", false)
        if (intent.hasExtra("ei_fep_ab")) {
            val booleanExtra = intent.getBooleanExtra("ei_fep_ab", false)
            paywallAbTest = booleanExtra
            // The A/B event is logged only when the extra was present.
            AnalyticsLogger.logEvent("test", "test_filter_show_" + if (booleanExtra) "Y" else "N")
        }
        if (getDocumentKindName() == "A1") {
            val monitor = NetworkMonitor(this, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    thumbnailList?.post(FilterListRefresher(this@FilterActivity, true))
                }

                override fun onLost(network: Network) {
                    thumbnailList?.post(FilterListRefresher(this@FilterActivity, false))
                }
            })
            networkMonitor = monitor
            monitor.registerCallback()
            premiumStateListener = object : SubscriptionChangeObserver {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSubscriptionChanged() {
                    thumbnailList?.post(FilterListRefresher(this@FilterActivity, true))
                }
            }
            val billing = IapRepo.getInstance(this)
            billing.purchaseTypeListeners.add(premiumStateListener!!)
        }
    }

    override fun initData() {
        window.decorView.systemUiVisibility = 8208
        setStatusBarColor2(-1, true)
    }

    /** OCR of a page: the OCR screen recognizes it and answers on request 105. */
    fun startRecognize(file: AiFile) {
        onOcrReady(RecognizeConfig(file.path))
    }

    /**
     * Dismisses the loading dialog and drops its pending show runnable so it cannot appear later.
     * It then opens OCR with type 3 for request 105, using the current page's path read again
     * here, not the config's.
     */
    fun onOcrReady(config: RecognizeConfig) {
        val dialog = loadingDialog
        if (dialog != null) {
            dialog.contentView?.removeCallbacks(dialog.showRunnable)
            dialog.dismissDialog()
        }
        val file = getCurrentFile()
        if (file != null) {
            val intent = Intent(this, OCRActivity::class.java)
            intent.putExtra("ei_ft", 3)
            intent.putExtra("es_frp", file.path)
            startActivityForResult(intent, 105)
        }
    }

    // The names the shared click lambdas (ActivityToggleClickListener, ViewClickDispatcher,
    // ViewClickHandler, ActionClickListener2, MultiActionClickListener, app.batch.adapter and
    // app.ui.handlers ClickHandler, FilterSaveClickListener) use for this screen.
    val viewPager: ViewPager2? get() = pager
    val currentIndex: Int get() = currentPage
    val pages: List<AiFile> get() = pageFiles
    /**
     * Another name for batchFilterMode; writing it switches batch filtering.
     */
    var autoFilterEnabled: Boolean
        get() = batchFilterMode
        set(value) { batchFilterMode = value }
    val currentFilterType: FilterType2? get() = activeFilter

    fun onLeftClick() = onLeftActionClick()

    /**
     * Returns isAiProcessing(), including its side effect of clearing a finished page's spinner.
     */
    fun requiresPaywall(): Boolean = isAiProcessing()

    fun applyFilters(restart: Boolean) = onDoneClick(restart)

    fun reportAutoBatchBack() = logBackEvents()

    fun removeDeselectedAi() = pruneAiRequests()

    fun resumePendingAi() = scheduleBackgroundAi()

    fun updateBannerState() = updatePremiumBanner()

    fun updateRemoveText() = updateWatermarkLabel()

    /**
     * Runs the removal of AI filters despite its name; no paywall is opened.
     */
    fun openSubscribe(source: String, onDone: (() -> Unit)?) = removeAiFilters(source, onDone)

    fun handlePaywallResult(isPremium: Boolean) = onPaywallResult(isPremium)

    fun launchSave() = startDone()

    // The remove-AI dialog's buttons (app.clicklisteners ActionClickListener and
    // MultiActionClickListener2 on CancelHost): remove the AI filter, or open the paywall.
    fun openIap(action: Int) = openPaywall(action)

    /**
     * The callback always receives true, including when no page used AI.
     */
    fun removePremiumFilters(source: String, onDone: (Boolean) -> Unit) = removeAiFilters(source) { onDone(true) }

    /** The filter on the page being shown. */
    val currentSelectedFilter: BaseGroupFilter? get() = pagerAdapter?.filterAt(currentPage)

    /** Marks [filter] as the active one in the filter strip. */
    fun setFilterSelected(filter: BaseGroupFilter?, notify: Boolean) {
        // A null filter changes nothing; otherwise the active type and the strip selection follow
        // it.
        val type = filter?.filterType ?: return
        activeFilter = type
        thumbnailAdapter?.selectFilterType(type, notify)
    }

    /** Redraws the pages with their current filters. */
    fun applyFiltersForPreview() {
        // Full redraw of every page; positions already bound are rebound.
        pagerAdapter?.notifyDataSetChanged()
    }

    /** The adjust panel as the overlay's click (OptionLambda kind 2) closes it. */
    interface AdjustPanel {
        fun setVisible(visible: Boolean)
    }

    /**
     * Records the filter instance a job was started for, so a page that now holds another instance
     * marks the request stale.
     */
    data class BackgroundAiRequest(val aiFile: AiFile, val filter: BaseGroupFilter, val job: Job)

    /**
     * Both the file and the filter instance are kept so the replay in onResume can check that
     * nothing changed meanwhile.
     */
    data class PendingAiFailure(val aiFile: AiFile, val filter: BaseGroupFilter)

    companion object {
        /**
         * All control points lie on y = x, so the curve is the line y = x and the timing is
         * linear.
         */
        val BANNER_INTERPOLATOR = PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f)

        /** The same curve under the name the Java listeners read. */
        @JvmField
        val INTERPOLATOR: PathInterpolator = BANNER_INTERPOLATOR

        /**
         * The same instance as BANNER_INTERPOLATOR.
         */
        @JvmField
        val easeInOutInterpolator: PathInterpolator = BANNER_INTERPOLATOR

        /**
         * Bundle keys for the premium and Done state. onSaveInstanceState writes them and onCreate
         * reads them, so both sides must use these same strings.
         */
        private const val STATE_PREMIUM_PAYWALL_RETURN_COUNT = "state_premium_paywall_return_count"
        private const val STATE_PREMIUM_REMOVE_BANNER_ENABLED = "state_premium_remove_banner_enabled"
        private const val STATE_PREMIUM_PAYWALL_ACTION = "state_premium_paywall_action"
        private const val STATE_PREMIUM_PAYWALL_PAUSED = "state_premium_paywall_paused"
        private const val STATE_PENDING_DONE_ANIMATION = "state_pending_done_animation"
        private const val STATE_PREMIUM_DIALOG_PENDING = "state_premium_dialog_pending"
        private const val STATE_PREMIUM_BANNER_FAILURE_SUPPRESSED = "state_premium_banner_failure_suppressed"
        private const val STATE_PENDING_FILTER_DONE_ENTRY = "state_pending_filter_done_entry"
        private const val STATE_REPORT_DIRECT_DONE_RESULT = "state_report_direct_done_result"
        private const val STATE_VISIBLE_PREMIUM_BANNER_ANALYTICS_TYPE = "state_visible_premium_banner_analytics_type"
        private const val STATE_PREMIUM_REMOVE_DIALOG_SHOW_REPORTED = "state_premium_remove_dialog_show_reported"
        private const val STATE_FILTER_CHANGED_BY_PREMIUM_REMOVE = "state_filter_changed_by_premium_remove"

        /**
         * Creates the dialog on first use and keeps it on the activity, so later calls update the
         * same dialog.
         */
        fun showProgress(activity: FilterActivity, progress: Int) {
            if (activity.progressDialog == null) {
                activity.progressDialog = ProcessingDialog()
            }
            val dialog = activity.progressDialog
            if (dialog != null) {
                val supportFragmentManager = activity.supportFragmentManager
                dialog.showProgress(supportFragmentManager, progress)
            }
        }

        // Flag 8 drops the return marker, flag 16 drops the crop-return marker
        fun startForAiDocument(
            activity: Activity,
            requestCode: Int,
            aiDocumentId: Long,
            isFromCropReturn: Boolean?,
            cacheAiDocumentType: AiDocumentType,
            flags: Int,
        ) {
            // The return marker defaults to true and the crop-return marker to the caller's value.
            // Example: flags 0x18 drops both, so neither extra is written.
            var isFromReturn: Boolean? = true
            var fromCropReturn = isFromCropReturn
            if (flags and 8 != 0) {
                isFromReturn = null
            }
            if (flags and 0x10 != 0) {
                fromCropReturn = null
            }
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra("ei_ft", cacheAiDocumentType.code)
            intent.putExtra("el_adi", aiDocumentId)
            if (isFromReturn != null) {
                intent.putExtra("eb_ifr", isFromReturn)
            }
            if (fromCropReturn != null) {
                intent.putExtra("eb_ifcr", fromCropReturn)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        // Flag 8 clears the return marker, 0x20 the entry animation, 0x40 the A/B value
        fun startForPage(
            activity: Activity,
            requestCode: Int,
            pageFileId: Long,
            cacheAiDocumentType: AiDocumentType,
            showEntryAnimation: Boolean,
            abTest: Boolean?,
            flags: Int,
        ) {
            // Example: flags 0x48 → "eb_ifr" is written as false and no A/B extra is written.
            // Unlike startForAiDocument, "eb_ifr" is always present.
            val isFromReturn = flags and 8 == 0
            var entryAnimation = showEntryAnimation
            var abValue = abTest
            if (flags and 0x20 != 0) {
                entryAnimation = false
            }
            if (flags and 0x40 != 0) {
                abValue = null
            }
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra("ei_ft", cacheAiDocumentType.code)
            intent.putExtra("el_pfi", pageFileId)
            intent.putExtra("eb_ifr", isFromReturn)
            intent.putExtra("ei_fep", entryAnimation)
            if (abValue != null) {
                intent.putExtra("ei_fep_ab", abValue)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Uses request 112 and writes no "eb_ifr", so back from this screen does not reopen the
         * crop editor.
         */
        fun startForAiFile(activity: Activity, aiDocumentId: Long, aiFileId: Long, cacheAiDocumentType: AiDocumentType) {
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra("ei_ft", cacheAiDocumentType.code)
            intent.putExtra("el_adi", aiDocumentId)
            intent.putExtra("el_afi", aiFileId)
            activity.startActivityForResult(intent, 112)
        }
    }
}


/**
 * Renders one filter selection: each file is filtered in turn, with AI files fetched and other
 * files drawn from their thumbnail, and the images are collected. The result is delivered only if
 * this job and every filter instance are still current. Exceptions other than cancellation are
 * logged, and the partial images still go through those checks.
 */
fun FilterActivity.onFilterSelected(
    position: Int,
    filter: BaseGroupFilter,
    files: ArrayList<AiFile>,
    mAdapter: FilterAdapter2,
    type: FilterType2,
    filters: ArrayList<BaseGroupFilter?>,
    isNoNetwork: Boolean,
    sourceImages: ArrayList<Bitmap?>,
    refreshAll: Boolean,
) {
    applyJob = lifecycleScope.launch {
        val images = ArrayList<Bitmap?>()
        // set once a page got an AI result it did not have before
        var changed = false
        try {
            for (i in files.indices) {
                val file = files[i]
                // A missing filter ends the job with no redraw.
                val currFilter = filters[i] ?: return@launch
                if (currFilter is SuperMivoRa) {
                    val hadAiResult = file.hasAiResult(this@onFilterSelected)
                    // A null bitmap counts as an AI failure: it is logged, reported through
                    // onAiFailure and ends the job without a redraw.
                    val aiBitmap = ImageTasks.fetchImage(file, this@onFilterSelected, filter, FilterActivityAiCallback(this@onFilterSelected, position)) as Bitmap?
                    if (aiBitmap == null) {
                        AnalyticsLogger.logFilter("filter_ai_fail")
                        onAiFailure(file, currFilter)
                        return@launch
                    }
                    currFilter.bitmap = aiBitmap
                    // Entry type 204 stores the AI result at once; a storage failure is logged and
                    // the page still shows the result.
                    if (entryType == 204) {
                        try {
                            CacheFileHelper.getInstance(this@onFilterSelected)
                                .persistAdjustMivoRaResult(file, this@onFilterSelected)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ErrorLogger.log("persist_adjust_ai_filter", e)
                        }
                    }
                    if (!hadAiResult) changed = true
                    if (isNoNetwork) AnalyticsLogger.logFilter("filter_nonet_done")
                    thumbnailAdapter?.notifyItemChanged(2, 1)
                } else {
                    val intensity = mAdapter.getFilterIntensity(file)
                    val source = mAdapter.loadThumb(file)
                    if (source != null) ImageTasks.displayImage(currFilter, this@onFilterSelected, intensity, null, source, file)
                }
                // fall back to the plain thumbnail when the filter produced no bitmap
                images.add(currFilter.bitmap ?: mAdapter.loadThumb(file))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorLogger.log("afoffsilor", e)
        }

        // a newer selection replaced this job
        if (applyJob !== coroutineContext[Job]) return@launch
        if (mAdapter.getFilterAt(position)?.filterType !== type) return@launch
        for (i in files.indices) {
            if (mAdapter.getFilterOf(files[i]) !== filters[i]) return@launch
        }
        // One image fits a one-file page and two a two-file page; such results go to the pager as
        // a payload only while the position is still on screen.
        if ((images.size == 1 || images.size == 2) && position == currentPage) {
            mAdapter.notifyItemChanged(
                position,
                FilterAdapter2.FilterPayload(images, changed, sourceImages, refreshAll, filters)
            )
        } else {
            val job = applyJob
            if (job != null && !job.isCancelled) {
                // Neither one nor two images, or the page no longer shown: payload 111 asks for a
                // plain redraw, provided the job was not cancelled.
                mAdapter.notifyItemChanged(position, 111)
            }
        }
    }
}
