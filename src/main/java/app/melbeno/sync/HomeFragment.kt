/*
 * Runs the home screen's document list. initViews creates a DocumentListAdapter over
 * FileDataRepo's root folder, and initData then looks up the toolbar and tool views, gives them
 * throttled click handlers and attaches the adapter, so initViews must run first. reloadMelbeNo
 * switches the screen between an empty state and a list state, and onHidden and onResume re-read
 * the root folder and the sync icons. setSelectionMode swaps the normal bar for a selection bar,
 * and onSelectionUpdated keeps that bar's count, select-all icon and action buttons in step with
 * the adapter.
 */
package app.melbeno.sync

import actions.CameraClickAction
import app.click.ClickActions
import app.click.ViewActionHandler as CopyClickAction
import app.click.MoreClickActions as DeleteClickAction
import app.click.MultiActionHandler as GalleryClickAction
import app.click.ViewClickHandler as IdCardClickAction
import app.crop.detect.ClickRouter as NewFolderClickAction
import app.click.PrimaryViewClickAction as SearchClickAction
import app.click.ActionDispatcher as SmartScanClickAction
import app.click.SecondaryViewClickAction as SortClickAction
import app.ads.SplashAdLoader
import app.ui2.BaseActivity
import app.ui2.BaseFragment
import app.cachefile.CacheFlags
import app.crop.detect.MultiClickHandler as MultiActionListener
import photopreview.ImportClickListener
import app.config2.AppRateManager
import app.config2.ServerConfig
import app.data.AccountCache
import app.data.AppSettings
import app.data.FileDataRepo
import app.melbeno.listview.MelbeNoListViewInterface
import app.melbeno.listview.FolderSelection
import ai.document.actions.ActionHandler
import ai.document.actions.ViewClickDispatcher
import app.iap.IapRepo
import app.ocr.ClickAction
import app.util4.wrapTextToWidth
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import app.crop.detect.MultiClickHandler
import app.log.ErrorLogger
import app.http.plugins.ClickHandler
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.language.AppPreferences
import app.details.menu.ClickDispatcher
import share.BaseShareActivity
import share.SharePdfHelper
import app.sync.SyncManager
import app.actions.ActionHandler2 as DoneClickHandler
import guide.ViewClickAction
import analytics.EventLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.LinkedList

// This class implements MelbeNoListViewInterface
class HomeFragment : BaseFragment(), MelbeNoListViewInterface {
    /**
     * Only setSelectionMode writes this flag. reloadMelbeNo and refreshAdapterData read it, and
     * onFolderSelected refuses to open a folder while it is true.
     */
    var isSelectionMode: Boolean = false
    /**
     * onResume sets this once the root folder or any folder below it holds a document. After that,
     * onResume skips the document check and the popup attempt.
     */
    var hasCheckedGuide = false
    /**
     * Created in initViews. onHidden, onResume and refreshToolbar check isInitialized before
     * touching it, so they are safe to call before initViews has run.
     */
    lateinit var adapter: DocumentListAdapter

    lateinit var cameraIV: AppCompatImageView
    lateinit var galleryIV: AppCompatImageView

    lateinit var listRCV: RecyclerView

    /** The camera button; the label beside it forwards its taps here. */
    val imageView: AppCompatImageView get() = cameraIV

    // The names the home screen's click handlers use for the interface's actions.
    val selectionModel: SelectionModel get() = SelectionModel(adapter)

    /** The selected documents of the home list, as the selection-bar handlers read them. */
    class SelectionModel(private val selection: FolderSelection) {
        // Calls getSelectedFiles on every access, so each read reflects the adapter's current
        // selection rather than a cached list.
        val selectedFiles: ArrayList<AiDocument> get() = selection.getSelectedFiles()
    }
    val hostActivity: BaseActivity? get() = getBaseActivity()
    fun getComponentActivity(): FragmentActivity? = activity
    /**
     * openScan starts a new file. openImport and startImport both open the same more dialog.
     */
    fun openScan() = createNewFile()
    fun openImport() = showMoreDialog()
    fun startImport() = showMoreDialog()

    /** Hides the bouncing hint before an import starts (it points at the add buttons). */
    fun dismissMenus() = showTipAnimation(false)

    /**
     * The last non-zero height that isListScrollable measured against. It is never reset to zero.
     */
    var lastListHeight = 0

    /**
     * Compares the content height (scroll range plus top and bottom padding) with the smaller of
     * the current height and the remembered height. For example, with lastListHeight 800 and
     * rv.height 1000, totalHeight is 800. A range of 700 plus 60 padding gives 760, so the list is
     * not scrollable. If the view shrinks to 600, 600 is used and remembered instead.
     */
    fun isListScrollable(rv: RecyclerView): Boolean {
        val currentHeight = rv.height
        val totalHeight = if (lastListHeight > 0 && lastListHeight <= currentHeight) {
            lastListHeight
        } else {
            currentHeight
        }

        val scrollRange = rv.computeVerticalScrollRange()
        val contentHeight = scrollRange + rv.paddingBottom + rv.paddingTop
        val isScrollable = contentHeight > totalHeight

        // Before layout rv.height is 0, so totalHeight is 0 and any content counts as scrollable.
        // That zero is not stored, so the next measured height still replaces it.
        if (totalHeight != 0) {
            lastListHeight = totalHeight
        }

        return isScrollable
    }

    lateinit var emptyLayout: View
    var tvEmptyDesc: AppCompatTextView? = null
    var tvAnimatedHint: AppCompatTextView? = null
    /**
     * Holds the running bounce animator so that the hide path and a later show can cancel it. It
     * is null while the hint is hidden.
     */
    private var tipAnimator: ObjectAnimator? = null

    /**
     * Does nothing until initData has set tvAnimatedHint. Hiding cancels the animation and removes
     * the view from layout. Showing starts the bounce only when the view was not already visible,
     * so repeated show calls leave a running animation alone.
     */
    fun showTipAnimation(show: Boolean) {
        val tv = tvAnimatedHint ?: return
        if (!show) {
            tipAnimator?.cancel()
            tipAnimator = null
            tv.visibility = View.GONE
            return
        }
        if (tv.visibility != View.VISIBLE) {
            tv.visibility = View.VISIBLE

            val context = context ?: return
            // Forces the hint to wrap its content. The text is then re-wrapped after measurement.
            if (tv.layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                val params = tv.layoutParams
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                tv.layoutParams = params
            }

            // Runs only once, just before the next draw, when the view has a measured width to
            // wrap against.
            OneShotPreDrawListener.add(tv) { tv.wrapTextToWidth(0) }

            // Bounce down by about 7dp and back to the start position
            val slideDistance = (7.0f * context.resources.displayMetrics.density + 0.5).toInt().toFloat()
            // Cancels any earlier animator first, so only one bounce ever drives the view.
            tipAnimator?.cancel()
            // Animating from 0 to slideDistance and back to 0 makes each 1200 ms cycle end where
            // it started. With a density of 2.75, slideDistance is 7 × 2.75 + 0.5 = 19.75, which
            // truncates to 19 px.
            tipAnimator = ObjectAnimator.ofFloat(tv, "translationY", 0f, slideDistance, 0f).apply {
                duration = 1200
                // Repeats until showTipAnimation(false) cancels it.
                repeatCount = ObjectAnimator.INFINITE
                interpolator = AnticipateOvershootInterpolator()
                start()
            }
        }
    }
    /**
     * Visible only in reloadMelbeNo's list state. onHidden logs an import_show event only while it
     * is visible, which requires initData to have set it.
     */
    lateinit var flBottomBts: View
    lateinit var toolbarCreateMelbeNoItemView: View
    lateinit var toolbarImport: View
    /**
     * The static sync icon. toolbarSyncIng is the animated one, and the code here shows one of
     * them and hides the other, or hides both in the empty state.
     */
    lateinit var toolbarSync: AppCompatImageView
    lateinit var toolbarSyncIng: LottieAnimationView
    lateinit var tvAppName: AppCompatTextView

    lateinit var layoutSearch: View
    lateinit var viewSearch: View
    lateinit var viewSort: View
    lateinit var viewSelected: View
    lateinit var viewSetting: View
    lateinit var viewGap: View
    // Tool views
    lateinit var viewTools: View
    lateinit var viewSmartScan: View
    lateinit var viewIDCard: View

    // Background Job
    var loadJob: Job? = null

    // Whether the first-load prompt is still pending
    var isFirstLoad = true

    /**
     * hasSavedLocation checks this path first and falls back to the account id when it is null or
     * blank.
     */
    var savedFolderPath: String? = null
    /**
     * Keeps the exact listener instance registered with IapRepo in initData, so that onDestroy can
     * remove the same object.
     */
    var syncReceiver: NoOpCallback? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Refreshes the list on the way back to this screen. When CacheFlags is dirty, it clears the
     * flag first so the change is handled once, leaves selection mode and does a full reload.
     * Otherwise it only re-reads the adapter data. It then updates the tip, may show the rate
     * prompt, and refreshes the sync icon and the adapter's sync flag.
     */
    override fun onHidden(context: FragmentActivity) {
        // 1. Refresh data if needed
        if (::adapter.isInitialized) {
            if (CacheFlags.getInstance().dirty) {
                CacheFlags.getInstance().dirty = false

                // setSelectionMode(false, false) does not touch the adapter, so the adapter's own
                // mode is cleared on the next line.
                if (isSelectionMode) {
                    setSelectionMode(false, false)
                    adapter.setSelectionMode(false)
                }

                reloadMelbeNo(context, false)
            } else {
                // A failure in the lighter refresh is logged under a tag and swallowed, so the
                // remaining steps still run.
                try {
                    refreshAdapterData(context)
                } catch (e: Throwable) {
                    ErrorLogger.logError("home_hidden_refresh", e)
                }
            }
        }

        // 2. Update the tip and refresh toolbar
        showTipAnimation(AppSettings.getInstance(context).shouldShowTip())

        activity?.let { act ->
            AppRateManager.getInstance(act).tryShowRatePrompt(act)
        }
        if (flBottomBts.visibility == View.VISIBLE) {
            EventLogger.logEvent("home", "import_show")
        }

        refreshToolbar(context)
    }

    /**
     * Entering selection mode releases the app bar's scroll flags, hides the host's bottom group,
     * the search row, the app bar and the gap, shows the selection bar and the cancel button, and
     * wires the selection action buttons. Leaving it restores those views. The listeners are set
     * again each time selection mode is entered.
     */
    override fun setSelectionMode(isSelectionMode: Boolean, notifyAdapter: Boolean) {
        this.isSelectionMode = isSelectionMode
        if (isSelectionMode) {
                // With the flags cleared, the app bar is expanded at once, so it cannot stay
                // collapsed behind the selection bar.
                setAppBarScrollFlags(false)
                (activity as? MainActivity)?.let { it.bottomGroup.visibility = View.GONE }
                selectionBar.visibility = View.VISIBLE
                normalBar.visibility = View.GONE
                cancelButton.visibility = View.VISIBLE
                layoutSearch.visibility = View.GONE
                appBarView.visibility = View.GONE
                viewGap.visibility = View.GONE
                // Fills the count text and enables the buttons straight away from the adapter's
                // current selection.
                onSelectionUpdated(adapter.getSelectedCount(), adapter.isAllSelected())

                setDefaultThrottledClickListener(ImportClickListener(this, 5), newFolderButton)
                selectAllIcon.setOnClickListener(ClickDispatcher(this, 2))
                setDefaultThrottledClickListener(ClickActionHandler(this, 9), actionMove)
                setDefaultThrottledClickListener(ClickActions(this, 8), actionShare)
                setDefaultThrottledClickListener(DeleteClickAction(this, 10), actionDelete)
                setDefaultThrottledClickListener(CopyClickAction(this, 7), actionCopy)
            } else {
                (activity as? MainActivity)?.let { it.bottomGroup.visibility = View.VISIBLE }
                selectionBar.visibility = View.GONE
                appBarView.visibility = View.VISIBLE
                viewGap.visibility = View.VISIBLE
                normalBar.visibility = View.VISIBLE
                cancelButton.visibility = View.GONE
                layoutSearch.visibility = View.VISIBLE
            }


        // Callers such as onHidden and reloadMelbeNo pass false and then set the adapter's mode
        // themselves.
        if (notifyAdapter) {

            adapter.setSelectionMode(this.isSelectionMode)
        }

        // Queued on the list's handler, so the scroll-to-top task runs after this method returns
        // and the visibility changes above have been applied.
        listRCV.post(ScrollToTopTask(this, false))

    }

    /**
     * When isLock is true, sets SCROLL_FLAG_SCROLL with SCROLL_FLAG_ENTER_ALWAYS, so the bar
     * scrolls away with the list. When it is false, clears the flags and expands the bar without
     * animation. The layout params are written back only when the flags actually change. Any other
     * params type returns early, and exceptions are logged, not thrown.
     */
    fun setAppBarScrollFlags(isLock: Boolean) {
        try {
            if (appBarView.layoutParams !is AppBarLayout.LayoutParams) return
            val params = appBarView.layoutParams as AppBarLayout.LayoutParams
            val lockedFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            if (isLock) {
                if (lockedFlags != params.scrollFlags) {
                    params.scrollFlags = lockedFlags
                    appBarView.layoutParams = params
                }
            } else if (params.scrollFlags != 0) {
                params.scrollFlags = 0
                appBarLayout.setExpanded(true, false)
                appBarView.layoutParams = params
            }
        } catch (e: Exception) {
            ErrorLogger.logError("afliffaf", e)
        }
    }

    /**
     * Nullable and only ever accessed with ?., so refreshBannerVisibility does nothing to the
     * banner before initData has found it.
     */
    var viewHomeBanner: View? = null

    // Views looked up lazily on first use
    val selectionBar: View by lazy { requireActivity().findViewById(R.id.selectionIncludeBar) }
    val normalBar: View by lazy { requireActivity().findViewById(R.id.includeBar) }
    val appBarView: View by lazy { requireActivity().findViewById(R.id.appBar) }
    val appBarLayout: AppBarLayout by lazy { requireActivity().findViewById(R.id.appBarLayout) }
    val newFolderButton: View by lazy { requireActivity().findViewById(R.id.btnNewFolder) }

    /**
     * These properties are found through the activity's view tree, not the fragment's, and each is
     * cached after its first lookup. requireActivity throws if the first access happens while the
     * fragment is detached.
     */
    val itemCountText by lazy { requireActivity().findViewById<TextView>(R.id.tvResultCount) }
    val selectAllIcon by lazy { requireActivity().findViewById<AppCompatImageView>(R.id.iconSelectAll) }
    val cancelButton by lazy { requireActivity().findViewById<View>(R.id.toolbarDone) }
    val actionMove by lazy { requireActivity().findViewById<ViewGroup>(R.id.btnMerge) }
    val actionShare by lazy { requireActivity().findViewById<ViewGroup>(R.id.btnShare) }
    val actionDelete by lazy { requireActivity().findViewById<ViewGroup>(R.id.btnDelete) }
    val actionCopy by lazy { requireActivity().findViewById<ViewGroup>(R.id.btnCopy) }

    /**
     * Starts the UI sync and creates the adapter, telling it whether a saved location exists. It
     * then loads the root folder into the adapter before initData attaches it to the list.
     */
    override fun initViews(context: FragmentActivity) {
        SyncManager.startUiSync(context)

        adapter = DocumentListAdapter(context, this, true)
        adapter.setSyncEnabled(hasSavedLocation(context))
        adapter.loadFolder(FileDataRepo.getInstance(context).rootFolder)

    }//
    // ==========================================
    // ALL LOGIC FOR THE ADAPTER
    // ==========================================

    override fun updateMelbeNoItem(melbeNo: MelbeNo) {
        adapter.refreshFolder(melbeNo)
    }

    /**
     * Each override in this group does its work through the interface's default implementation or
     * a dialog helper, and then logs an analytics event under home_file or home_folder.
     */
    override fun openMoveAiDocument(aiDocument: AiDocument) {
        super<MelbeNoListViewInterface>.openMoveAiDocument(aiDocument)
        EventLogger.logEvent("home_file", "home_file_more_move")
    }

    override fun openMoveMelbeNo(melbeNo: MelbeNo) {
        super<MelbeNoListViewInterface>.openMoveMelbeNo(melbeNo)
        EventLogger.logEvent("home_folder", "home_folder_more_move")
    }

    override fun renameMelbeNo(melbeNo: MelbeNo) {
        showRenameMelbeNoDialog(melbeNo)
        EventLogger.logEvent("home_folder", "home_folder_more_raname")
    }

    override fun deleteAiDocument(aiDocument: AiDocument) {
        super<MelbeNoListViewInterface>.deleteAiDocument(aiDocument)
        EventLogger.logEvent("home_file", "home_file_more_delete")
    }

    override fun showAiDocumentMenu(aiDocument: AiDocument, anchorView: AppCompatImageView) {
        super<MelbeNoListViewInterface>.showAiDocumentMenu(aiDocument, anchorView)
        EventLogger.logEvent("home_file", "home_file_more_click")
    }

    override fun onDeleteFolder(melbeNo: MelbeNo) {
        showDeleteMelbeNoConfirmDialog(melbeNo)
        EventLogger.logEvent("home_folder", "home_folder_more_delete")
    }

    /**
     * A tap on a file opens its bottom sheet, although the logged event is named share_click.
     */
    override fun onFileTap(aiDocument: AiDocument) {
        showDocumentBottomSheet(aiDocument)
        EventLogger.logEvent("home_file", "home_file_share_click")
    }

    override fun copyAiDocuments(aiDocumentList: List<AiDocument>) {
        super<MelbeNoListViewInterface>.copyAiDocuments(aiDocumentList)
        EventLogger.logEvent("home_file", "home_file_select_copy")
    }

    override fun saveAiDocuments(aiDocumentList: List<AiDocument>) {
        super<MelbeNoListViewInterface>.saveAiDocuments(aiDocumentList)
        EventLogger.logEvent("home_file", "home_file_select_save")
    }

    override fun showMelbeNoMenu(melbeNo: MelbeNo, anchorView: AppCompatImageView) {
        super<MelbeNoListViewInterface>.showMelbeNoMenu(melbeNo, anchorView)
        EventLogger.logEvent("home_folder", "home_folder_more_click")
    }

    override fun onFileLongPress(aiDocument: AiDocument) {
        showRenameAiDocumentDialog(aiDocument)
        EventLogger.logEvent("home_file", "home_file_rename_click")
    }

    /**
     * Returns null when the host activity is not a BaseShareActivity.
     */
    override fun getSharePdfHelper(): SharePdfHelper? {
        return (activity as? BaseShareActivity)?.actionSheet
    }

    /**
     * Sets a white status bar, looks up every view field, colours the app name, and attaches a
     * throttled listener to each button. It then attaches the adapter, runs the first reload, and
     * registers a purchase-type listener.
     */
    override fun initData(context: FragmentActivity) {
        val color = Color.parseColor("#FFFFFF")
        (activity as? BaseActivity)?.setStatusBarColor2(color, true)

        toolbarCreateMelbeNoItemView = findView(R.id.viewCreateMelbeNo)
        flBottomBts = findView(2131362251)
        toolbarImport = findView(R.id.viewImport)

        toolbarSync = findView(R.id.ivSync)
        toolbarSyncIng = findView(R.id.lottieSyncing)

        layoutSearch = findView(R.id.layoutSearch)
        viewSearch = findView(R.id.viewSearch)
        viewSort = findView(R.id.viewSort)
        viewSelected = findView(R.id.viewSelected)

        // This local shadows the lazy cancelButton property. Both look up R.id.toolbarDone, but
        // the property does so through the activity.
        val cancelButton = findView<AppCompatTextView>(R.id.toolbarDone)

        cancelButton.setOnClickListener(
            ViewClickDispatcher(this, 3)
        )
        viewSetting = findView(R.id.viewSetting)
        viewGap = findView(R.id.viewGap)
        viewTools = findView(R.id.viewTools)
        viewSmartScan = findView(R.id.viewSmartScan)
        viewIDCard = findView(R.id.viewIDCard)
        cameraIV = findView(R.id.ivCamera)
        galleryIV = findView(R.id.ivGallery)
        listRCV = findView(R.id.rvList)

        emptyLayout = findView(R.id.emptyLayout)
        tvAnimatedHint = findView(R.id.tvAnimatedHint)
        tvEmptyDesc = findView(R.id.tvEmptyDesc)
        tvAppName = findView(R.id.tvAppName)
        viewHomeBanner = findView(R.id.viewHomeBanner)

        // App name with the first 3 characters highlighted
        val rawText = context.getString(R.string.home_app_name)
        // Characters 0 to 2 take cherry_red and the rest take the dark colour. For example, in a
        // nine-character name, spans cover [0,3) and [3,9). setSpan needs the string to have at
        // least three characters.
        val spannableAppName = SpannableString(rawText)

        val prefixColor = ContextCompat.getColor(context, R.color.cherry_red)
        spannableAppName.setSpan(ForegroundColorSpan(prefixColor), 0, 3, 0)
        spannableAppName.setSpan(
            ForegroundColorSpan(Color.parseColor("#031C36")),
            3,
            rawText.length,
            0
        )

        tvAppName.text = spannableAppName
        val titleView = findView<AppCompatTextView>(2131363482)
        // Posted so the title is re-wrapped after it has been laid out with a real width.
        titleView.post { titleView.wrapTextToWidth(0) }

        // Setup Click Listeners
        setThrottledClickListener(toolbarCreateMelbeNoItemView, 600, ClickRouter(this, 8))
        // Every toolbar and tool view in this block gets setThrottledClickListener with the same
        // 600 argument and a handler built from this fragment and a number.
        setThrottledClickListener(toolbarSync, 600, MultiClickHandler(this, 6))
        setThrottledClickListener(
            toolbarSyncIng,
            600,
            MultiActionListener(this, 10)
        )
        setThrottledClickListener(cameraIV, 600, CameraClickAction(this, 9))
        setThrottledClickListener(galleryIV, 600, GalleryClickAction(this, 7))

        setThrottledClickListener(viewSmartScan, 600, SmartScanClickAction(this, 8))
        setThrottledClickListener(viewIDCard, 600, IdCardClickAction(this, 9))

        // Setup Click Listeners for Toolbar
        setThrottledClickListener(findView(R.id.btnNewFolder), 600, NewFolderClickAction(this, 8))
        setThrottledClickListener(findView(R.id.btnDone), 600, DoneClickHandler(this, 4))

        setThrottledClickListener(toolbarImport, 600, ClickAction(this, 2))

        setThrottledClickListener(viewSearch, 600, SearchClickAction(this, 6))
        setThrottledClickListener(
            viewSort,
            600,
            SortClickAction(this, 6)
        )
        setThrottledClickListener(viewSelected, 600, ActionHandler(this, 10))
        setThrottledClickListener(viewSetting, 600, ClickHandler(this, 6))

        setThrottledClickListener(viewTools, 600, ViewClickAction(this, 7))


        // The adapter and layout manager are attached only after all lateinit views are set,
        // because reloadMelbeNo reads those views.
        listRCV.adapter = adapter
        listRCV.layoutManager = LinearLayoutManager(context)
        reloadMelbeNo(context, false)

        // The receiver is registered only when an activity is present, but it is stored either
        // way. onDestroy removes it only if an activity is present then too.
        val receiver = NoOpCallback()
        activity?.let {
            IapRepo.getInstance(it).addPurchaseTypeListener(receiver)
        }
        syncReceiver = receiver
    }

    /**
     * Swaps the static icon for the looping Lottie animation. It does nothing if the animation is
     * already visible, so repeated calls do not restart it.
     */
    fun showSyncingAnimation() {
        if (toolbarSyncIng.visibility != View.VISIBLE) {
            toolbarSyncIng.visibility = View.VISIBLE;
            toolbarSync.visibility = View.GONE

            toolbarSyncIng.setAnimation("syncing_home.json")
            toolbarSyncIng.repeatCount =
                com.airbnb.lottie.LottieDrawable.INFINITE; toolbarSyncIng.playAnimation()
        }
    }

    /**
     * isFirstLoad flips to false before the popup attempt, so this fires at most once per fragment
     * instance, even if the popup is not ready.
     */
    fun showFirstTimePrompt() {
        if (isFirstLoad) {
            isFirstLoad = false
            showPopupIfNeeded()
        }
    }

    /**
     * Exposes the adapter to the interface. The adapter must already be initialised.
     */
    override fun getFolderAdapter(): FolderSelection {
        return adapter
    }

    /**
     * Reloads the root folder into the adapter. In selection mode it then recomputes the count and
     * the all-selected flag, because the reload can change which items exist.
     */
    fun refreshAdapterData(context: Context) {
        adapter.loadFolder(FileDataRepo.getInstance(context).rootFolder)
        if (isSelectionMode) {
            val selectedCount = adapter.getSelectedCount()
            val isAllSelected = adapter.isAllSelected()
            onSelectionUpdated(selectedCount, isAllSelected)
        }
    }

    /**
     * For example, savedFolderPath "  " is blank, so the account id is used. An id of "abc" gives
     * true, and a null or blank id gives false.
     */
    fun hasSavedLocation(context: Context): Boolean {
        var uid = savedFolderPath
        if (uid == null || uid.isBlank()) {
            uid = AccountCache.getInstance(context.applicationContext).getId()
        }
        return !(uid == null || uid.isBlank())
    }

    /**
     * Shows the splash ad only when the host is a BaseActivity, ServerConfig allows it, the loader
     * has not shown it yet and an ad is ready. Otherwise it returns without retrying.
     */
    fun showPopupIfNeeded() {
        val act = getBaseActivity() ?: return
        val config = ServerConfig.getInstance()
        if (!config.isSplashAdAllowed(act)) return

        SplashAdLoader.getInstance().let { loader ->
            if (!loader.isShown(act)) {
                if (loader.isReady) {
                    loader.show(act)
                }
            }
        }
    }
    /**
     * Updates the banner, then re-reads the list if the adapter exists, logging any failure. Until
     * hasCheckedGuide is set, it attempts the popup once the root folder or any subfolder holds a
     * document. While the tree is empty, the check repeats on every resume.
     */
    override fun onResume() {
        super.onResume()
        refreshBannerVisibility()
        if (this::adapter.isInitialized) {
            activity?.let { context ->
                try {
                    refreshAdapterData(context)

                } catch (e: Throwable) {
                    ErrorLogger.logError("home_resume_refresh", e)
                }
            }
        }

        if (!hasCheckedGuide) {
            activity?.let { act ->
                val rootHasNoDocuments = FileDataRepo.getInstance(act).rootFolder.aiDocumentList.isEmpty()
                if (!rootHasNoDocuments || checkForDocuments(act)) {
                    showPopupIfNeeded()
                    hasCheckedGuide = true
                }
            }
        }
    }

    /** The add-document guide is due while the tree holds no document (or before attach). */
    fun shouldShowAddGuide(): Boolean {
        // Returns true while the fragment is detached, because no tree can be checked then.
        val act = activity ?: return true
        return !checkForDocuments(act)
    }

    /**
     * Walks the whole folder tree. add appends to the tail and pop takes from the head, so folders
     * are visited level by level. For example, if the root has no documents and subfolder A has
     * two, the root is popped, A is queued and then popped, and the loop returns true. It returns
     * false only after every folder has been checked.
     */
    private fun checkForDocuments(act: Context): Boolean {
        val stack: LinkedList<MelbeNo> = LinkedList()
        stack.add(
            FileDataRepo.getInstance(act).rootFolder
        )
        while (stack.peek() != null) {
            val folder = stack.pop()
            for (subFolder in folder.melbeNoList) stack.add(subFolder)
            for (doc in folder.aiDocumentList) {
                if (folder.aiDocumentList.size > 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Updates the sync icon, and the adapter's sync flag if the adapter exists. Both depend on
     * hasSavedLocation.
     */
    fun refreshToolbar(context: Context) {
        showSyncIcon(context)
        if (::adapter.isInitialized) {
            adapter.setSyncEnabled(hasSavedLocation(context))
        }
    }

    /**
     * Returns before initData has set toolbarSync. The connected icon needs a saved location plus
     * either backup or sync enabled on the account. Otherwise the disconnected icon is shown.
     */
    fun showSyncIcon(context: Context) {
        if (!::toolbarSync.isInitialized) return
        var connected = false
        if (hasSavedLocation(context)) {
            val c = AccountCache.getInstance(context)
            connected = c.isBackupEnabled() || c.isSyncEnabled()
        }
        toolbarSync.setImageResource(if (connected) R.drawable.ic_sync_toolbar else R.drawable.ic_sync_disconnected)
    }

    /**
     * The empty state applies when the root folder has neither subfolders nor documents. It hides
     * the list, search, sync icons and bottom buttons, shows the empty layout and leaves selection
     * mode. Otherwise the list state shows those views, picks the syncing or static sync icon,
     * reloads the adapter, and queues the first-time prompt.
     */
    @SuppressLint("SetTextI18n")
    override fun reloadMelbeNo(context: Context, isIntentPicker: Boolean) {
        // Check: if NO folders AND NO documents exist
        if (FileDataRepo.getInstance(context).rootFolder.melbeNoList.isEmpty() && FileDataRepo.getInstance(
                context
            ).rootFolder.aiDocumentList.isEmpty()
        ) {
            // STATE A: EMPTY
            toolbarCreateMelbeNoItemView.visibility = View.GONE
            // In the empty state both sync icons are hidden, even if a sync job is still running.
            toolbarSync.visibility = View.GONE
            toolbarSyncIng.visibility = View.GONE

            emptyLayout.visibility = View.VISIBLE
            // Joins the two strings with a plain comma, with no space added.
            val shortDesc =
                resources.getString(R.string.empty_title) + "," + resources.getString(R.string.app_status)
            tvEmptyDesc?.setText(shortDesc)
            listRCV.visibility = View.GONE
            layoutSearch.visibility = View.GONE
            viewSearch.visibility = View.GONE
            flBottomBts.visibility = View.GONE

            // With nothing listed, selection mode is left. Outside selection mode, the app bar's
            // scroll flags are still cleared so the bar stays expanded.
            if (isSelectionMode) {
                setSelectionMode(false, false)
                adapter.setSelectionMode(isSelectionMode)
            } else {
                setAppBarScrollFlags(false)
            }
            showTipAnimation(AppSettings.getInstance(context).shouldShowTip())

        } else {


            // STATE B: HAS DATA
            toolbarCreateMelbeNoItemView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE

            // A running SyncManager job keeps the animation. Otherwise the static icon is
            // refreshed and shown.
            if (SyncManager.activeJob?.isActive == true) {
                showSyncingAnimation()
            } else {
                toolbarSyncIng.visibility = View.GONE
                showSyncIcon(context)
                toolbarSync.visibility = View.VISIBLE
            }

            flBottomBts.visibility = View.VISIBLE

            listRCV.visibility = View.VISIBLE
            layoutSearch.visibility = View.VISIBLE
            viewSearch.visibility = View.VISIBLE

            refreshAdapterData(context)

            // The search row was just made visible, so it is hidden again while the selection bar
            // replaces it.
            if (isSelectionMode) {
                layoutSearch.visibility = View.GONE
            }

            // Posted to the main looper so the prompt runs after this reload has finished. Only
            // the first such call does anything.
            Handler(Looper.getMainLooper()).post {

                    showFirstTimePrompt()

            }
        }
    }

    /**
     * Always the root folder. It is null while the fragment is detached.
     */
    override fun getCurrentFolder(): MelbeNo? {
        return activity?.let { FileDataRepo.getInstance(it).rootFolder }
    }

    /**
     * Returns childFragmentManager, so fragments shown through the interface are owned by this
     * fragment.
     */
    override fun getHostFragmentManager(): FragmentManager {
        return childFragmentManager;
    }

    override fun getBaseActivity(): BaseActivity? {
        return activity as? BaseActivity
    }

    /**
     * Both callbacks forward to MainActivity and do nothing under any other host.
     */
    override fun onPdfImportProgress(current: Int, total: Int) {
        (activity as? MainActivity)?.indicatorDialog?.setPageProgress(current, total)
    }

    override fun onPdfImportError(resId: Int) {
        (activity as? MainActivity)?.onPdfImportError(resId)
    }

    /**
     * The count text reads the adapter's selected count, while the action buttons use the count
     * argument. For example, count 0 disables all four buttons.
     */
    override fun onSelectionUpdated(count: Int, isAllChecked: Boolean) {
        itemCountText.text = resources.getString(R.string.slt, adapter.getSelectedCount().toString())
        selectAllIcon.isSelected = isAllChecked

        setActionEnabled(actionMove, count)
        setActionEnabled(actionShare, count)
        setActionEnabled(actionDelete, count)
        setActionEnabled(actionCopy, count)
    }

    /**
     * The first call reads the saved preference into settings.issutShown, and later calls use that
     * cached value. The banner is shown when the value is true and hidden when it is false.
     */
    fun refreshBannerVisibility() {
        activity?.let { context ->
            val settings = AppSettings.getInstance(context)
            if (settings.issutShown == null) {
                val p = AppPreferences.getInstance(settings.context).sharedPreferences
                settings.issutShown = p.getBoolean("pb_1issut", false)
            }
            if (settings.issutShown!!) {
                viewHomeBanner?.visibility = View.VISIBLE
            } else {
                viewHomeBanner?.visibility = View.GONE
            }
        }
    }

    /**
     * Ignores the call while an earlier load is still active. The new job runs in the view
     * lifecycle's scope, so it is cancelled when the fragment's view is destroyed.
     */
    fun loadDataAsync(view: View) {
        // Skip if the previous job is still running
        if (loadJob != null && loadJob?.isActive == true) return

        val appContext = requireContext().applicationContext
        loadJob = viewLifecycleOwner.lifecycleScope.launch(
            block = InitCallback(
                appContext,
                this
            )
        )
    }

    /**
     * Leaves the list alone and only dismisses MainActivity's indicator dialog. Allowing state
     * loss lets the dismiss go through after onSaveInstanceState.
     */
    override fun reloadList() {
        (activity as? MainActivity)?.indicatorDialog?.dismissAllowingStateLoss()
    }

    /**
     * In selection mode the tap is refused with a long toast and a home_select_failed event.
     * Otherwise it opens MelbeNoActivity, passing the folder id under "e_fi" and false under
     * "eb_fi".
     */
    override fun onFolderSelected(folder: MelbeNo) {
        if (isSelectionMode) {
            activity?.let {
                Toast.makeText(it, getString(R.string.select_complete), Toast.LENGTH_LONG).show()
            }
            EventLogger.logEvent("home_folder", "home_select_failed")
            return
        }

        val context: Context? = activity
        if (context != null) {
            val intent = Intent(context, MelbeNoActivity::class.java)
            // CLEAR_TOP reuses an existing MelbeNoActivity instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("e_fi", folder.id)
            intent.putExtra("eb_fi", false)
            context.startActivity(intent)
        }
    }

    /**
     * Removes the purchase-type listener registered in initData, provided an activity is still
     * attached at this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        val context = activity
        val receiver = syncReceiver
        if (context != null && receiver != null) {
            IapRepo.getInstance(context).removePurchaseTypeListener(receiver)
        }
    }

    override fun getCopyRequestCode(): Int {
        return 145
    }

    companion object {
        // Enables a selection action only when at least one item is selected
        @JvmStatic
        fun setActionEnabled(group: ViewGroup, count: Int) {
            // For example, a count of 3 gives an enabled button at full alpha, and 0 gives a
            // disabled button at half alpha.
            val enabled = count > 0
            group.isEnabled = enabled
            group.alpha = if (enabled) 1.0f else 0.5f
        }
    }
}
