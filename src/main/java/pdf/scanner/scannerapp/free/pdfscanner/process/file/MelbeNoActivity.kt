/*
 * Hosts a folder browser whose navigation path is a stack of folder ids, with the top id being the
 * folder on screen. reloadMelbeNo looks up that folder in FileDataRepo, fills the header, switches
 * between the empty layout and the list, and hands the folder to the adapter. Selection mode swaps
 * the toolbars, rewires the bottom action groups, and keeps their enabled state in step with the
 * adapter's selection. A PDF import requested through the "eb_fi" extra shows progress in a
 * PageIndicatorDialog, which reloadList dismisses. initData reads the adapter that initViews
 * creates, so initViews has to run first.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import share.SharePdfHelper
import ai.document.actions.ActivityClickDispatcher
import app.melbeno.sync.DocumentListAdapter
import ai.document.actions.MoreOptionsClickListener
import ai.document.actions.RefreshClickDispatcher
import ai.document.actions.SwitchClickListenerC
import ai.document.actions.ShareAndSyncClickListener
import ai.document.actions.SwitchClickListenerB
import ai.document.actions.ViewClickDispatcher
import ai.file.model.MelbeNo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.RewardedController
import app.melbeno.listview.MelbeNoListViewInterface
import app.melbeno.listview.FolderActionListener
import app.melbeno.listview.FolderSelection
import app.cachefile.CacheFlags
import app.clicklisteners.ActionClickListener
import app.clicklisteners.CancelMoveClickListener
import app.clicklisteners.MultiActionClickListener2
import app.clicklisteners.PageIndicatorDialog
import app.config2.AppRateManager
import app.data.AccountCache
import app.data.FileDataRepo
import app.sync12.NewNameInputDialog
import app.sync12.SortOptionsDialog
import app.importer.PdfImportListener
import app.permission.MediaPermissions
import app.sync.SyncManager
import app.ui2.BaseActivity
import app.util4.getDateLabel
import app.util4.PdfImportState
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import share.BaseShareActivity

class MelbeNoActivity : BaseShareActivity(), FolderActionListener, MelbeNoListViewInterface, FolderMoreMenu.FolderMoreMenuListener {

    private val normalToolbar by lazy { findViewById<View>(R.id.normal_toolbar1) }
    private val selectionToolbar by lazy { findViewById<View>(R.id.normal_toolbar2) }
    private val cancelSelectionView by lazy { findViewById<View>(R.id.iv_cancel_selection) }
    private val selectedCountView by lazy { findViewById<TextView>(R.id.tv_selected_count) }
    private val selectAllCheckBox by lazy { findViewById<CheckBox>(R.id.cb_select_all_1) }
    private val bottomToolbar by lazy { findViewById<View>(R.id.bottom_toolbar2) }
    private val selectionActionBar by lazy { findViewById<View>(R.id.selection_action_bar2) }
    private val emptyAddView by lazy { findViewById<View>(R.id.btn_add_folder2) }
    private val createFolderView by lazy { findViewById<View>(R.id.iv_create_folder) }

    private val selectionBottomBar by lazy { findViewById<View>(R.id.toolbar_ly) }
    private val optionShareView by lazy { findViewById<ViewGroup>(R.id.share_ll1) }
    private val optionDeleteView by lazy { findViewById<ViewGroup>(R.id.delete_ll1) }
    private val optionMoveToView by lazy { findViewById<ViewGroup>(R.id.move_to_ll1) }
    private val optionMoreView by lazy { findViewById<ViewGroup>(R.id.more_ll1) }

    /**
     * Created in initViews. Any method that touches it before then throws, because it is lateinit.
     */
    lateinit var adapter: DocumentListAdapter
    private var selectionMode: Boolean = false
    /**
     * Created lazily by onPdfImportError and then reused for later imports. reloadList only
     * dismisses it and never clears the reference.
     */
    private var progressDialog3: PageIndicatorDialog? = null

    private lateinit var listRCV: RecyclerView
    private lateinit var emptyLayout: View
    private lateinit var nameTV: AppCompatTextView
    private lateinit var dateTV: AppCompatTextView
    private lateinit var bottomBannerAdLayout: LinearLayout
    /**
     * Holds the navigation path of folder ids, with the current folder on top. It stays empty when
     * the activity is started without the "e_fi" extra.
     */
    val folderStack = Stack<Long>()

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    override fun getHostFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    override fun getSharePdfHelper(): SharePdfHelper? = actionSheet

    override fun getCopyRequestCode(): Int {
        return 289
    }

    override fun onEnterSelection() {
        setSelectionMode(true, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_list_fi
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 7541 is handled only on RESULT_OK. Request 283 is handled only when the result
        // is not OK, and it is checked through the else branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7541) {
                showDocumentsFromIntent(this, data);
            }
        } else if (requestCode == 283) {
            // Back from the storage permission screen: retry saving the selection if access was granted
            if (MediaPermissions.hasStorageAccess(this)) {
                // Retries the save with the adapter's current selection once storage access is
                // available. An empty selection does nothing.
                val list = getFolderAdapter().getSelectedFiles()
                if (!list.isEmpty()) {
                    onSaveRequested(list)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The order matters: back first leaves selection mode, then climbs one folder level, and
        // only then closes the activity. For example, with the stack holding ids 5 and 9, back
        // pops 9 and redraws folder 5.
        if (selectionMode) {
            setSelectionMode(false, true)
            return
        }
        if (folderStack.size > 1) {
            folderStack.pop()
            reloadMelbeNo(this, false)
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // If an import is already running, this shows the progress dialog and attaches this
        // activity through PdfImportState.listener instead of starting a second load.
        if (intent != null && intent.getBooleanExtra("eb_fi", false)) {
            if (PdfImportState.importing) {
                onPdfImportError(1)
                PdfImportState.listener = PdfImportListener(this)
            } else {
                loadPDFFile(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared banner's controller while the activity is in the background. It is
        // skipped when there is no banner or no controller.
        val bannerAd = RewardedController.getHolder().bannerAd
        if (bannerAd != null) {
            val lifecycleOwner = bannerAd.controller
            if (lifecycleOwner != null) {
                lifecycleOwner.pause()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Account state may have changed while the activity was away, so the sync flag and the
        // folder contents are both refreshed on every resume.
        adapter.setSyncEnabled(hasStoredValue());
        reloadMelbeNo(this, false)
        // The dirty flag is the one onCreateFolder sets. When it is set, selection mode is left
        // and the adapter is updated.
        if (CacheFlags.getInstance().dirty) {
            setSelectionMode(false, true)
        }
        val bannerAd = RewardedController.getHolder().bannerAd
        if (bannerAd != null) {
            val banner2 = bannerAd.controller
            if (banner2 != null) {
                banner2.resume()
            }
        }
        AppRateManager.getInstance(this).tryShowRatePrompt(this)
    }

    public override fun initViews() {
        // The parent folder id becomes the bottom of the navigation stack. Without the extra, the
        // stack is empty and reloadMelbeNo returns without touching the views.
        val parentId: Long? = if (intent.hasExtra("e_fi")) intent.getLongExtra("e_fi", 0L) else null
        if (parentId != null) {
            folderStack.add(parentId)
        }
        SyncManager.startUiSync(this)
        adapter = DocumentListAdapter(this, this, false).apply {
            setSyncEnabled(hasStoredValue())
        }
        lifecycleScope.launch {
            // Each account-name emission recomputes the flag from AccountCache and ignores the
            // emitted value. The collection runs in lifecycleScope, so it ends with the activity.
            SyncManager.accountName.collect {
                adapter.setSyncEnabled(hasStoredValue())
            }
        }
    }

    override fun initData() {
        nameTV = findViewById(R.id.firstLevelFolderName)
        dateTV = findViewById(R.id.firstLevelFolderDate)
        emptyLayout = findViewById(R.id.rl_empty)
        bottomBannerAdLayout = findViewById(R.id.banner_ad_layout)

        // Each listener object receives this activity and a fixed int. The dispatching behind
        // those ints lives in the listener classes.
        findViewById<View>(R.id.btn_scan_file).setOnClickListener(ActionClickListener(this, 2))
        findViewById<View>(R.id.iv_export).setOnClickListener(ShareAndSyncClickListener(this, 1))
        findViewById<View>(R.id.v_normal_cancel_view).setOnClickListener(ViewClickDispatcher(this, 0))
        findViewById<View>(R.id.iv_outer_back1).setOnClickListener(RefreshClickDispatcher(this, 0))
        findViewById<View>(R.id.iv_more).setOnClickListener(MoreOptionsClickListener(this, 1))
        findViewById<View>(R.id.tv_scan).setOnClickListener(ActivityClickDispatcher(this, 0))

        listRCV = findViewById(R.id.list_recycler)
        listRCV.adapter = adapter
        listRCV.layoutManager = LinearLayoutManager(this)

        // The initial load happens here because nameTV, dateTV and listRCV are only assigned a few
        // lines above.
        reloadMelbeNo(this, false)
        if (intent.getBooleanExtra("eb_fi", false)) {
            if (PdfImportState.importing) {
                onPdfImportError(1)
                PdfImportState.listener = PdfImportListener(this)
            } else {
                loadPDFFile(false)
            }
        }
    }

    public override fun reloadList() {
        if (progressDialog3 != null) {
            // Dismisses the progress dialog but keeps the instance, so the next import can show it
            // again.
            progressDialog3!!.dismissAllowingStateLoss()
        }
    }

    public override fun getCurrentFolder(): MelbeNo? {
        return loadCurrentFolder()
    }

    fun loadCurrentFolder(): MelbeNo? {
        // Reads the top of the stack without popping it. The folder is fetched from the repository
        // on each call rather than cached.
        val peek = folderStack.lastOrNull()
        return if (peek == null) null else FileDataRepo.getInstance(
            this
        ).findFolderById(peek)
    }

    override fun updateMelbeNoItem(melbeNo: MelbeNo) {
        var folderId1 = melbeNo.folderId
        val l = folderStack.lastOrNull()
        // If the changed folder is not the one on screen, only its row in the list is refreshed.
        // If it is the folder on screen, only the header text is updated.
        if (l == null || folderId1 != l) {
            adapter.refreshFolder(melbeNo)
        } else {
            nameTV.text = melbeNo.displayName
            dateTV.text = getDateLabel(melbeNo.createTime)
        }
    }

    override fun reloadMelbeNo(context: Context, checkFolderLock: Boolean) {
        // Returns without changing anything when the stack is empty or the repository has no
        // folder for the top id. The context and checkFolderLock parameters are not read.
        val currentFolder = loadCurrentFolder() ?: return
        nameTV.text = currentFolder.displayName
        dateTV.text = getDateLabel(currentFolder.createTime)
        // A folder counts as empty only when it has neither sub-folders nor documents.
        if (currentFolder.melbeNoList.isEmpty() && currentFolder.aiDocumentList.isEmpty()) {
            emptyLayout.visibility = View.VISIBLE
            listRCV.visibility = View.GONE
            bottomToolbar.visibility = View.GONE
            selectionActionBar.visibility = View.GONE
            if (selectionMode) {
                // forceUpdate is false here, so the adapter is told separately on the next line.
                setSelectionMode(false, false)
                adapter.setSelectionMode(selectionMode)
            }
            // The add-folder button is shown only at the first level. In deeper empty folders its
            // visibility is left as it was.
            if (folderStack.size == 1) {
                emptyAddView.visibility = View.VISIBLE
            }
            bottomBannerAdLayout.visibility = View.GONE
            return
        } else {
            emptyLayout.visibility = View.GONE
            listRCV.visibility = View.VISIBLE
            bottomToolbar.visibility = View.VISIBLE
            selectionActionBar.visibility = View.VISIBLE
            emptyAddView.visibility = View.GONE
            adapter.loadFolder(currentFolder)

            // The banner is bound again on every reload of a non-empty folder.
            RewardedController.getHolder().bind(this, bottomBannerAdLayout)
            if (selectionMode) {
                // The folder's contents may have changed, so the selected count, the select-all
                // box and the action states are recomputed.
                onSelectionUpdated(adapter.getSelectedCount(), adapter.isAllSelected())
            }
        }
    }

    /**
     * When forceUpdate is false, only this activity's views and flag change. The caller then has
     * to update the adapter's selection mode itself.
     */
    override fun setSelectionMode(enabled: Boolean, forceUpdate: Boolean) {
        selectionMode = enabled
        if (enabled) {
            normalToolbar.visibility = View.VISIBLE
            selectionToolbar.visibility = View.GONE
            selectionBottomBar.visibility = View.VISIBLE
            createFolderView.visibility = View.GONE
            // The header and action groups are synced right away so they match whatever the
            // adapter already has selected.
            onSelectionUpdated(adapter.getSelectedCount(), adapter.isAllSelected())
            cancelSelectionView.setOnClickListener(SwitchClickListenerC(this, 0))
            selectAllCheckBox.setOnClickListener(SwitchClickListenerB(this, 0))
            // Share acts only on the first selected file, and does nothing when nothing is
            // selected.
            optionShareView.setOnClickListener { getFolderAdapter().getSelectedFiles().firstOrNull()?.let { showDocumentBottomSheet(it) } }
            optionDeleteView.setOnClickListener { showDeleteAiDocumentConfirmDialog(getFolderAdapter().getSelectedFiles()) }
            optionMoveToView.setOnClickListener(MultiActionClickListener2(this, 2))
            optionMoreView.setOnClickListener(CancelMoveClickListener(this, 2))
            // The banner is hidden during selection and rebound when selection ends.
            bottomBannerAdLayout.visibility = View.GONE;
        } else {
            normalToolbar.visibility = View.GONE
            selectionToolbar.visibility = View.VISIBLE
            selectionBottomBar.visibility = View.GONE
            createFolderView.visibility = View.VISIBLE
            RewardedController.getHolder().bind(this, bottomBannerAdLayout)
        }
        if (forceUpdate) {
            adapter.setSelectionMode(selectionMode)
        }
    }

    /**
     * withinDay sets the enabled state of the four action groups and enableShare sets the
     * select-all box. The count label reads the adapter again rather than using withinDay.
     */
    override fun onSelectionUpdated(withinDay: Int, enableShare: Boolean) {
        selectedCountView.text =
            this.getString(R.string.selected_count, adapter.getSelectedCount().toString())
        selectAllCheckBox.isChecked = enableShare
        setGroupEnabledByCount(optionShareView, withinDay)
        setGroupEnabledByCount(optionDeleteView, withinDay)
        setGroupEnabledByCount(optionMoveToView, withinDay)
        setGroupEnabledByCount(optionMoreView, withinDay)
    }

    override fun getRootFolder(context: Context): MelbeNo {
        // When no current folder resolves, a new MelbeNo is built with fixed values. This method
        // does not store it.
        return loadCurrentFolder() ?: MelbeNo("pdf_file", "root_f", "", 0L, 0L, null, "", "")
    }

    override fun getFolderAdapter(): FolderSelection {
        return adapter
    }

    override fun onFolderSelected(folder: MelbeNo) {
        if (this.selectionMode) {
            // The duration argument 1 matches Toast.LENGTH_LONG. Folder navigation is blocked
            // while selecting.
            Toast.makeText(
                this,
                this.getString(R.string.selection_mode_enabled),
                1
            ).show()
        } else {
            folderStack.add(folder.folderId)
            this.reloadMelbeNo(this, false)
        }
    }

    override fun onPdfImportError(total: Int) {
        var dialog = this.progressDialog3
        if (dialog == null) {
            dialog = PageIndicatorDialog()
            this.progressDialog3 = dialog
        }
        // The dialog is shown only if it is not already added, so repeated calls don't add it
        // twice. The page count and progress are still reset only in that case, starting at 0 of
        // total.
        if (progressDialog3 == null || !progressDialog3!!.isAdded) {
            val progressDialog = progressDialog3
            if (progressDialog != null) {
                val manager = this.supportFragmentManager
                progressDialog.showDialog(manager)
                progressDialog.pageCount = total
                progressDialog.setPageProgress(0, total)
            }
        }
    }

    override fun onPdfImportProgress(progress: Int, total: Int) {
        val dialog = this.progressDialog3
        // Does nothing if no import has created the dialog yet.
        dialog?.setPageProgress(progress, total)
    }

    override fun onCreateFolder() {
        // This folder is read now only to collect the existing sub-folder names for the dialog.
        // The import target is resolved again when the name is confirmed.
        val rootFolder = getRootFolder(this)
        val activity = this
        val confirmListener: NewNameInputDialog.NameConfirmListener =
            object : NewNameInputDialog.NameConfirmListener{
                override fun onNameConfirmed(name: String) {
                    // On confirmation, the file is imported into the current folder, the list is
                    // reloaded, and the dirty flag is set, in that order. onResume checks that
                    // flag to leave selection mode.
                    activity.launch(Dispatchers.Main) {
                        FileDataRepo.getInstance(activity).importFile(
                            activity,
                            name,
                            activity.getRootFolder(activity)
                        )
                        activity.reloadMelbeNo(activity, false)
                        CacheFlags.getInstance().dirty = true
                    }
                }
            }
        val existingNames: ArrayList<String> =
            ArrayList<String>()
        for (folder in rootFolder.melbeNoList) {
            existingNames.add(folder.displayName)
        }
        val dialog = NewNameInputDialog()
        dialog.listener = confirmListener
        dialog.existingNames = existingNames
        dialog.showDialog(getHostFragmentManager())
    }

    override fun onDeleteFolders() {
        // Reloads the current folder whenever the dialog reports a change through onSortChanged.
        val listener: SortOptionsDialog.SortOptionsListener = object : SortOptionsDialog.SortOptionsListener{
            override fun onSortChanged() {
                reloadMelbeNo(this@MelbeNoActivity, false)
            }
        }
        val dialog = SortOptionsDialog(this, listener)
        dialog.initContent()
        dialog.show()
    }

    companion object {
        const val NO_FOLDER: Int = 0

        @JvmStatic
        fun setGroupEnabledByCount(group: ViewGroup, count: Int) {
            // A count of zero or less disables the group and dims it to half alpha. Only the group
            // itself is disabled, not its children.
            val enabled = count > 0
            group.isEnabled = enabled

            val alpha = if (enabled) 1.0F else 0.5F
            group.alpha = alpha
        }
    }

    /** The select-all box: selects every document, or clears the selection when all are selected. */
    fun handleHeaderClick() {
        adapter.toggleSelectAll()
        // The toggle can change every row, so the whole list is redrawn before the header and
        // action states are synced.
        adapter.notifyDataSetChanged()
        onSelectionUpdated(adapter.getSelectedCount(), adapter.isAllSelected())
    }

    /** The scan button of an empty folder. */
    fun onActionClick() {
        createNewFile()
    }

    /** The more button of the selection bar. */
    fun handleSelection() {
        showMoveDocumentsDialog()
    }

    fun hasStoredValue(): Boolean {
        // True only when the cached account id is neither null nor blank. This value drives the
        // adapter's sync flag.
        return !AccountCache.getInstance(applicationContext).getId().isNullOrBlank()
    }

}
