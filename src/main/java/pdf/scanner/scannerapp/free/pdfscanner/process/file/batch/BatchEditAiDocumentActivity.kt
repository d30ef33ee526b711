/*
 * Runs a batch edit of one stored AI document. The document named by the launch intent is copied
 * into a cache on an IO thread behind a progress dialog, and its pages then fill a grid whose
 * adapter holds the active filter. Picking a filter in the horizontal strip applies it to every
 * page and marks the edit as changed, while picking the same filter again opens the adjust panel
 * instead. Leaving with changes asks through a sheet whether to save. Saving from that sheet and
 * finishing both go through a subscription check that prompts only when a premium filter is
 * active.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file.batch

import android.widget.TextView
import dialogs.BackClickListener as ViewClickListener
import app.mivora.NetTaskRegistry
import app.ads2.BaseStatusBarActivity
import app.batch.adapter.ActivityDialogCallbacks
import app.batch.adapter.AdjustFilterListener
import app.batch.adapter.BatchEditRunnable
import app.batch.adapter.BatchPageAdapter
import app.batch.adapter.ClickHandler
import app.batch.adapter.finishBatchCoroutine
import app.batch.dialog.BatchProgressDialog
import app.batch.adapter.LockWaitPolicy
import batchedit.NetworkChangeRunnable
import app.batch.adapter.NetworkDialogCallbacks
import batchedit.NetworkStatusFactory
import app.batch.adapter.ResultCallback
import app.batch.adapter.SetDataJob
import app.batch.adapter.SupplierAction
import app.cachefile.createCacheAiDocumentForBatchEdit
import app.cachefile.CacheFileHelper
import app.click.ViewActionLambda
import app.click.ViewClickHandler2
import app.click.ViewDelayedActionHandler
import app.click.ViewEventHandler
import app.config2.ServerConfig
import net.rentarex.TabletUtils as CollectionUtils2
import ai.file.model.AiDocument
import app.editdata.FilterData
import app.ui.listener.BottomFilterDialog
import app.filter.BaseGroupFilter
import filtertype.FilterFactory
import filtertype.FilterType2
import ai.document.actions.ClickActionHandler
import ai.document.actions.ViewClickHandler
import app.iap.IapRepo
import app.clicklisteners.PageIndicatorBaseDialog
import premium.PremiumFilter
import loading.LoadingDialog
import app.clicklisteners.PageIndicatorBaseDialog as ProgressFragment
import app.data.FileDataRepo
import app.details.menu.BatchEditSheet
import app.callbacks5.SubscriptionChangeObserver
import app.thumbnail.ThumbnailEntry
import app.util4.AnalyticsLogger
import app.util4.NetworkMonitor
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity

class BatchEditAiDocumentActivity : BaseStatusBarActivity(), BatchEditFilterListAdapter.SelectionListener {

    /**
     * These lazy lookups resolve their views on first access, so they must not be read before the
     * layout from getLayoutId is in place.
     */
    val filterRecyclerView by lazy { findViewById<RecyclerView>(R.id.b1m) }
    val fileRecyclerView by lazy { findViewById<RecyclerView>(R.id.b1u) }
    val placeholderView by lazy { findViewById<View>(R.id.b2_) }
    val footerView by lazy { findViewById<View>(R.id.b2i) }
    val actionBarView by lazy { findViewById<View>(R.id.b15) }
    /** The filter-strip toggle (its click is app.click.ViewEventHandler kind 2) and its label. */
    val filterButton: View by lazy { findViewById<View>(2131362652) }
    val filterText: TextView by lazy { findViewById<TextView>(R.id.tv_batch_filter) }

    /** Label colours of the toggle: the accent while the strip is open, dark grey otherwise. */
    val selectedColor: Int by lazy { ContextCompat.getColor(this, R.color.app_accent_color) }
    val normalColor: Int by lazy { ContextCompat.getColor(this, R.color.k2) }
    val networkStatus by lazy(NetworkStatusFactory(0))
    val lockWaitPolicy by lazy(LockWaitPolicy(0))

    /**
     * Assigned in initViews, so any earlier access throws.
     */
    lateinit var adjustFilterBottomView: AdjustFilterBottomView
    var backgroundView: View? = null

    /**
     * Stays null until the cache copy in initData completes, and it also stays null when no stored
     * document matches the intent id.
     */
    var currentDocument: AiDocument? = null
    lateinit var fileAdapter: BatchPageAdapter
    var filterAdapter: BatchEditFilterListAdapter? = null

    /**
     * Shared by showLoadingDialog and showLoadingDialogFor, so at most one of their dialogs is
     * shown at a time.
     */
    var progressDialog: BottomFilterDialog? = null

    var networkMonitor: NetworkMonitor? = null
    var refreshListener: SubscriptionChangeObserver? = null

    var progressFragment: ProgressFragment? = null
    var loadingDialog: LoadingDialog? = null
    var hintView: View? = null
    var progressUpdater: PageIndicatorBaseDialog? = null
    /**
     * A one-shot flag that onResume reads and clears.
     */
    var pendingRefresh = false
    private var batchProgressDialog: BatchProgressDialog? = null

    /** The page progress of saving (finishBatchCoroutine). */
    fun getSecondaryDialog(): BatchProgressDialog? = batchProgressDialog

    fun setSecondaryDialog(dialog: BatchProgressDialog?) {
        batchProgressDialog = dialog
    }

    /** The page count of the loading dialog while the document is copied into the cache. */
    fun updateProgress(current: Int, total: Int) {
        // Has no effect unless initData has already created progressFragment.
        progressFragment?.setPageProgress(current, total)
    }

    /**
     * Set only by a real filter switch, and it decides whether confirmExit asks before closing.
     */
    var hasChanges: Boolean = false

    override fun onSelectionChanged(
        current: BaseGroupFilter?,
        previous: BaseGroupFilter?
    ) {
        // Tapping the filter that is already selected opens the adjust panel and changes nothing,
        // so hasChanges stays as it was.
        if (current == previous) {
            AnalyticsLogger.logEvent("batch_edit", "batch_edit_adjust_click_2")
            showAdjustFilter()
            return
        }
        backgroundView?.visibility = View.GONE
        hasChanges = true
        // The new filter goes to the adapter for display and is also written into each page's
        // filterData. A null filter therefore clears filterData on every page.
        fileAdapter.setProcessor(current)
        currentDocument?.aiFileList?.forEach {
            it.filterData = current?.let { filter -> FilterData.from(filter) }
        }
    }

    override fun getLayoutId() = R.layout.sp

    override fun initData() {
        // The document id comes from the "el_dadi" extra and defaults to 0L. When no document is
        // found, nothing is loaded and the grid stays empty.
        val documentId = intent.getLongExtra("el_dadi", 0L)
        val document = FileDataRepo.getInstance(this).findDocumentById(documentId)
        if (document != null) {
            launch(Dispatchers.Main) {
                // The dialog fragment is reused if it already exists from an earlier call.
                if (progressFragment == null) {
                    progressFragment = ProgressFragment()
                }

                progressFragment?.showDialog(supportFragmentManager)

                val cache = CacheFileHelper.getInstance(this@BatchEditAiDocumentActivity)

                // Bundles this coroutine's scope with the activity so the cache copy can report
                // back while it runs.
                val captured = InitDataCapture(
                    this@launch,
                    this@BatchEditAiDocumentActivity
                )

                withContext(Dispatchers.IO) {
                    cache.createCacheAiDocumentForBatchEdit(
                        this@BatchEditAiDocumentActivity,
                        document,
                        captured
                    )
                }

                // The copy leaves its result in the CacheFileHelper singleton, so the document is
                // read from there rather than from the stored one.
                currentDocument = CacheFileHelper.getInstance(this@BatchEditAiDocumentActivity).currentDocument

                val aiFiles = currentDocument?.resolvedAiFiles

                if (aiFiles != null) {
                    withContext(Dispatchers.IO) {
                        SetDataJob(fileAdapter, aiFiles).run()
                    }
                }

                // The state-loss variant lets the dismiss go through even if the activity state
                // has already been saved by the time the IO work ends.
                progressFragment?.dismissAllowingStateLoss()
            }
        }

        // The network callback and the purchase listener are registered only under this plan. Both
        // only call onNetworkChanged, and onDestroy removes both.
        if ((if (ServerConfig.getInstance().getMivoRaPlan(this) == "A1") "A1" else "A") == "A1") {
            networkMonitor = NetworkMonitor(this, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    onNetworkChanged()
                }

                override fun onLost(network: Network) {
                    onNetworkChanged()
                }
            }).apply { registerCallback() }
            val listener = object : SubscriptionChangeObserver {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSubscriptionChanged() {
                    onNetworkChanged()
                }
            }
            refreshListener = listener
            IapRepo.getInstance(this).addPurchaseTypeListener(listener)
        }
    }

    override fun initViews() {
        // BaseActivity runs initViews before initData, so the page adapter is made here.
        fileAdapter = BatchPageAdapter(this, this)
        // Used as the view on which the save choice in confirmExit is delayed.
        hintView = findViewById(2131362297)
        setDefaultThrottledClickListener(ViewClickListener(this, 1), findViewById<View>(2131362582))
        setDefaultThrottledClickListener(ViewActionLambda(this, 1), findViewById<View>(2131362701))
        setDefaultThrottledClickListener(ViewClickHandler2(this, 2), findViewById<View>(2131362823))
        setDefaultThrottledClickListener(ViewDelayedActionHandler(this, 2), findViewById<View>(2131362828))
        setDefaultThrottledClickListener(ViewEventHandler(this, 2), findViewById<View>(2131362652))
        setDefaultThrottledClickListener(ViewClickHandler(this, 1), findViewById<View>(2131362601))
        setDefaultThrottledClickListener(ClickActionHandler(this, 1), findViewById<View>(2131362817))

        adjustFilterBottomView = findViewById(R.id.dh)
        backgroundView = findViewById(R.id.b45)
        // Clicks on this view are throttled to one every 600 ms.
        backgroundView?.setThrottledClickListener(600L, ClickHandler(this, 0))

        // The grid shows 4 columns on tablets and 2 otherwise.
        fileRecyclerView.layoutManager = GridLayoutManager(this,
            if (CollectionUtils2.isTablet(this)) 4 else 2
        )

        fileRecyclerView.adapter = fileAdapter

        (fileRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * Runs the action at once for subscribers. Otherwise it opens the subscription screen only
     * when the document still exists, a cached copy is present and the adapter's processor is a
     * PremiumFilter. In that case the action is handed to ResultCallback, and in every other case
     * it runs without any prompt.
     */
    fun runIfSubscribed(action: () -> Unit) {
        val status = IapRepo.getInstance(this).isSubscribed(true)
        if (status) {
            action()
            return
        }
        val document = FileDataRepo.getInstance(this).findDocumentById(
            intent.getLongExtra("el_dadi", 0L)
        )
        val cachedDocument = CacheFileHelper.getInstance(this).currentDocument
        if (document != null && cachedDocument != null && fileAdapter.processor is PremiumFilter) {
            val subscribeIntent = ShareSubscribeActivity.ShareSubscribeLauncher.createIntent(this, null)
            resultListener = ResultCallback(this, action)
            resultLauncher.launch(subscribeIntent)
            return
        }
        action()
    }

    fun confirmExit() {
        if (hasChanges) {
            // Choosing the normal option saves through the subscription check after a 300 ms
            // delay, and if hintView is null nothing is posted. Cancelling finishes without
            // saving.
            val callback = object : BatchEditSheet.BatchDocument {
                override val activity: BatchEditAiDocumentActivity get() = this@BatchEditAiDocumentActivity

                override fun onNormalClicked() {
                    hintView?.postDelayed({
                        runIfSubscribed {
                            launchBackgroundTask()
                        }
                    }, 300)
                }

                override fun onCountdownOrError() {
                }

                override fun onCancelRequested() {
                    finish()
                }

                override fun onDismissed() {
                }
            }
            val subtitle = getString(R.string.aom)
            val title = getString(R.string.a_r)
            val normalText = getString(R.string.ala).uppercase(Locale.ROOT)
            val footerText = getString(R.string.a_v)
            val retryText = getString(R.string.ab6)

            val sheet = BatchEditSheet()
            sheet.batchDocument = callback
            sheet.subtitle = subtitle
            sheet.title = title
            sheet.normalText = normalText
            sheet.footerText = footerText
            sheet.retryText = retryText
            sheet.showDialog(supportFragmentManager)
        } else {
            // With no filter change there is nothing to save, so the screen closes directly.
            finish()
        }
    }

    fun onNetworkChanged() {
        val hasInternet: Boolean

        // Counts as online only when the active network has a Wi-Fi or cellular transport. Null
        // capabilities, such as when there is no active network, count as offline.
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val nw = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(nw)

        hasInternet = capabilities?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } == true

        // Posting queues the update on the UI thread, because this is reached from connectivity
        // callbacks as well as from the UI.
        filterRecyclerView.post(NetworkChangeRunnable(this, hasInternet, 0))
    }

    fun setAdjustFilterVisible(visible: Boolean) {
        // The adjust panel and the action bar are never visible at the same time, and the status
        // bar colour follows whichever one is shown.
        adjustFilterBottomView.visibility = if (visible) View.VISIBLE else View.GONE
        actionBarView.visibility = if (!visible) View.VISIBLE else View.GONE
        this.setStatusBarColor2(if (visible) ContextCompat.getColor(this, R.color.k2) else Color.WHITE, true)
    }

    fun showLoadingDialog() {
        if (progressDialog?.isShowing == true) return
        progressDialog =
            BottomFilterDialog.create(this, ActivityDialogCallbacks(this))
        progressDialog?.show()
    }

    override fun onBackPressed() {
        AnalyticsLogger.logEvent("batch_edit", "batch_edit_back_click")
        // While the adjust panel is open, back closes it and reports the mode change to its
        // listener. Only when the panel is closed does back lead to the exit check.
        if (adjustFilterBottomView.visibility == View.VISIBLE) {
            setAdjustFilterVisible(false)
            adjustFilterBottomView.listener?.onModeChanged(false)
        } else {
            confirmExit()
        }
    }

    override fun onDestroy() {
        networkMonitor?.let {
            // Unregistering is wrapped because the call can throw, and a failure here is only
            // logged so that the cleanup below still runs.
            try {
                it.connectivityManager?.unregisterNetworkCallback(it.networkCallback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        refreshListener?.let {
            IapRepo.getInstance(this).purchaseTypeListeners.remove(it)
        }
        // Pending network tasks are cancelled before the activity is torn down.
        NetTaskRegistry.cancelAll()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            fileRecyclerView.post(BatchEditRunnable(this, 0))
        }
        AnalyticsLogger.logEvent("batch_edit", "batch_edit_show")
    }

    fun showAdjustFilter() {
        // The filter strip is built on first use, with the document's first page as its preview
        // source. Later calls reuse it.
        if (filterAdapter == null) {
            filterAdapter =
                BatchEditFilterListAdapter(
                    this,
                    currentDocument?.resolvedAiFiles?.firstOrNull(),
                    this
                )
            filterRecyclerView.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            filterRecyclerView.adapter = filterAdapter
        }
        // Before the adjust filter is built, the panel is set to single mode and made visible.
        adjustFilterBottomView.setIsSingle(true)
        setAdjustFilterVisible(true)
        val adjustFilter =
            FilterFactory.create(fileAdapter.aiMode ?: FilterType2.RAW, this)
        adjustFilter.applyValuesFrom(fileAdapter.cloneFilters())
        val filters = adjustFilter.cloneFilters()
        val listener = AdjustFilterListener(
            adjustFilter,
            this, filters
        )
        adjustFilterBottomView.setFilters(adjustFilter.adjustableFilters, listener)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only results for request code 212 are handled. Every other request goes straight to
        // super.
        if (requestCode == 212) {
            when (resultCode) {
                RESULT_OK -> {
                    fileAdapter.notifyDataSetChanged()
                }

                // For this result code the string extra is parsed into the adapter's renderer, and
                // a missing extra clears it. Each page is then rebound with payload 0 rather than
                // rebuilding the whole list.
                237 -> {
                    val data = data?.getStringExtra("ejs_wd")
                    fileAdapter.renderer =
                        if (data != null) ThumbnailEntry.parse(data) else null
                    fileAdapter.pages.indices.forEach {
                        fileAdapter.notifyItemChanged(it, 0)
                    }
                }

                // For this result code, cached thumbnails and the loaded-page state are dropped,
                // and the strip's crop bitmap is refreshed if the strip exists.
                318 -> {
                    fileAdapter.thumbnails.clear()
                    fileAdapter.resetLoadedPages()
                    filterAdapter?.refreshCropBitmap()
                }

                else -> {}
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts the save on the main dispatcher and returns its Job.
     */
    fun launchBackgroundTask() = launch(Dispatchers.Main) {
        finishBatchCoroutine(
            this@BatchEditAiDocumentActivity
        )
    }

    /**
     * A plain holder of a coroutine scope and the activity, passed to
     * createCacheAiDocumentForBatchEdit.
     */
    class InitDataCapture(
        val scope: CoroutineScope,
        val activity: BatchEditAiDocumentActivity
    )

    companion object {
        /** The batch edit mode the page grid's sheet opens (the only one: all pages). */
        const val editMode = 0

        /**
         * Behaves like showLoadingDialog but wires the dialog to NetworkDialogCallbacks, and it
         * shares the same progressDialog guard.
         */
        @JvmStatic
        fun showLoadingDialogFor(activity: BatchEditAiDocumentActivity) {
            if (activity.progressDialog?.isShowing == true) return
            activity.progressDialog =
                BottomFilterDialog.create(activity, NetworkDialogCallbacks(activity))
            activity.progressDialog?.show()
        }

    }

    fun finishBatchEdit() {
        // In SUPER_AI mode, finishing is blocked offline unless every page has loaded. For
        // example, with 5 pages and 3 bits set, 3 != 5 and the check runs. A null bit set also
        // compares unequal.
        if (fileAdapter.aiMode == FilterType2.SUPER_AI && (fileAdapter.loadedPages?.get()
                ?.cardinality() != fileAdapter.pages.size)
        ) {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.getNetworkCapabilities(cm.activeNetwork)
            val hasInternet =
                netInfo?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true || netInfo?.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ) == true
            if (!hasInternet) {
                // When offline, the update is marked as pending and the dialog is shown. The early
                // return skips both the save and the done event.
                fileAdapter.hasPendingUpdate = true
                showLoadingDialog()
                return
            }
        }
        runIfSubscribed { SupplierAction(this, 0).invoke() }
        AnalyticsLogger.logEvent("batch_edit", "batch_edit_done")
    }

}
