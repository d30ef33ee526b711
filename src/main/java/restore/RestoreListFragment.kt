package restore

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.FeatureFlags
import app.auth.DriveAuthHelper
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import app.sync.SyncManager
import app.sync.repo.RestoreManager
import app.sync10.ResultStatus
import app.sync10.SyncResult
import app.sync4.SyncState
import app.ui2.BaseActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity as RestoreActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.restore.ElasticRefreshLayout

/**
 * One list of the restore screen: the documents the cloud holds that can be restored
 * ([TabType.RESTORABLE]) or the ones already restored ([TabType.RESTORED]), read from the sync
 * database of the signed-in account. A row's restore button goes through [ClickRouter] kind 2.
 */
class RestoreListFragment : Fragment() {

    enum class TabType { RESTORABLE, RESTORED }

    /** Why the list is refreshed: on its own, or because the user asked for it. */
    enum class RestoreReason { AUTO, MANUAL }

    /** What the list shows. */
    enum class RestoreCallback { LOADING, CONTENT, EMPTY }

    companion object {
        fun newInstance(tab: TabType): RestoreListFragment = RestoreListFragment().apply {
            arguments = Bundle().apply { putString("arg_tab_type", tab.name) }
        }
    }

    /** From the "arg_tab_type" argument; without one the list is the restorable one. */
    val tabType: TabType
        get() = arguments?.getString("arg_tab_type")?.let { TabType.valueOf(it) } ?: TabType.RESTORABLE

    lateinit var fileAdapter: CoverListAdapter
    private var emptyView: TextView? = null
    private var refreshLayout: ElasticRefreshLayout? = null

    var refreshing = false
    var reason = RestoreReason.AUTO
    var pendingJob: Job? = null
    private var restoreJob: Job? = null
    var isManualRefresh = false
    var currentState = RestoreCallback.LOADING
        private set
    val currentMode: RestoreReason get() = reason

    /** While set, loaded rows wait in [pendingItems] instead of replacing the list. */
    @JvmField
    var skipNext = false
    @JvmField
    var pendingItems: ArrayList<RestoreItem> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        // The list sits in the pull-to-refresh layout; a pull asks the cloud again (ClickActionHandler kind 2).
        val refresh = inflater.inflate(R.layout.restore_list_refresh, root, false) as ElasticRefreshLayout
        refresh.onRefreshListener = { ClickActionHandler(this, 2).invoke(refresh) }
        refreshLayout = refresh
        val list = refresh.findViewById<RecyclerView>(R.id.rv_restore_list)
        list.layoutManager = LinearLayoutManager(context)
        fileAdapter = CoverListAdapter(tabType == TabType.RESTORABLE, ClickRouter(this, 2))
        list.adapter = fileAdapter
        root.addView(refresh, FrameLayout.LayoutParams(-1, -1))
        val empty = TextView(context)
        empty.gravity = Gravity.CENTER
        empty.setText(R.string.restore_list_empty)
        empty.visibility = View.GONE
        root.addView(empty, FrameLayout.LayoutParams(-1, -1))
        emptyView = empty
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateState(RestoreCallback.LOADING)
        // The list follows the sync database while the page is started.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                val appContext = requireContext().applicationContext
                val googleId = DriveAuthHelper.getGoogleId(appContext)?.takeIf { it.isNotBlank() }
                if (googleId == null) {
                    applyPending(ArrayList())
                    return@repeatOnLifecycle
                }
                val stateDao = SyncManager.fetchSyncResult(appContext).database.stateDao
                stateDao.observeByAccount(googleId, statuses()).collect { rows ->
                    val items = toItems(rows)
                    if (skipNext) pendingItems = items else applyPending(items)
                }
            }
        }
    }

    private fun statuses(): List<String> =
        if (tabType == TabType.RESTORABLE) RestoreManager.RESTORE_STATES else listOf("restored")

    private fun toItems(rows: List<SyncState>): ArrayList<RestoreItem> {
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        return rows.filter { it.itemType != "folder" }.mapTo(ArrayList()) { row ->
            RestoreItem(
                id = row.itemUuid.hashCode().toLong(),
                uuid = row.itemUuid,
                name = row.displayName,
                date = format.format(Date(row.remoteEditTime)),
                coverPath = row.coverThumbnailLink.takeIf { it.isNotEmpty() },
                // A requested or running restore shows the spinning bar.
                progress = if (row.status == "restore_requested" || row.status == "restoring") 0 else -1,
                removedLocally = row.locallyDeleted,
            )
        }
    }

    private suspend fun loadItems(): ArrayList<RestoreItem> {
        val appContext = context?.applicationContext ?: return ArrayList()
        val googleId = DriveAuthHelper.getGoogleId(appContext)?.takeIf { it.isNotBlank() } ?: return ArrayList()
        val stateDao = SyncManager.fetchSyncResult(appContext).database.stateDao
        return toItems(stateDao.fetchByAccount(googleId, statuses()))
    }

    fun updateState(state: RestoreCallback) {
        currentState = state
        if (state != RestoreCallback.LOADING) refreshLayout?.setRefreshing(false)
        emptyView?.visibility = if (state == RestoreCallback.EMPTY) View.VISIBLE else View.GONE
    }

    /** Shows [items]; whatever waited in [pendingItems] is dropped. */
    fun applyPending(items: ArrayList<RestoreItem>) {
        if (view == null) return
        pendingItems = ArrayList()
        fileAdapter.updateItems(items, refreshing)
        updateState(if (items.isEmpty()) RestoreCallback.EMPTY else RestoreCallback.CONTENT)
    }

    fun cancelRefresh() {
        pendingJob?.cancel()
        pendingJob = null
    }

    /** Reloads the list from the sync database; [onDone] is the state shown once rows are there. */
    fun startRefresh(onDone: RestoreCallback) {
        if (view == null) return
        refreshing = true
        pendingJob = viewLifecycleOwner.lifecycleScope.launch {
            val items = loadItems()
            refreshing = false
            pendingJob = null
            if (skipNext) {
                pendingItems = items
                return@launch
            }
            applyPending(items)
            if (items.isNotEmpty() && onDone != RestoreCallback.LOADING) updateState(onDone)
        }
    }

    /**
     * Asks the cloud for what can be restored, then runs [onFinish]; when that check fails,
     * [onFallback] runs too.
     */
    fun startRestore(activity: BaseActivity, onFinish: () -> Any?, onFallback: () -> Any?) {
        if (view == null) return
        skipNext = true
        restoreJob?.cancel()
        val job = viewLifecycleOwner.lifecycleScope.launch {
            RefreshRestorableCoroutine(this@RestoreListFragment, {
                isManualRefresh = false
                // The cloud check is over: the refresh below shows its rows.
                skipNext = false
                onFinish.invoke()
            }, { onFallback.invoke() }, activity as RestoreActivity).invoke()
        }
        restoreJob = job
        // A check that is cancelled and not replaced lets loaded rows show again.
        job.invokeOnCompletion { cause -> if (cause != null && restoreJob === job) skipNext = false }
    }

    /** The restore of [item] ended: a failed one gets its restore button back. */
    fun processStartRestoreResult(status: Any?, item: RestoreItem, activity: BaseActivity) {
        val result = status as? SyncResult
        if (result?.status == ResultStatus.Success) {
            fileAdapter.updateProgress(100, item.id)
        } else {
            fileAdapter.updateProgress(-1, item.id)
            FeatureFlags.showError(activity.getString(R.string.restore_load_failed))
        }
    }
}
