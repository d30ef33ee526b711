/*
 * Loads one document from FileDataRepo by the id in extra el_adi and shows its pages in a
 * two-column grid. The screen finishes at once when no document matches. It has a normal mode and
 * a select mode: isSelectMode and the adapter's inSelectMode decide which top and bottom bars
 * refreshSelectionUi shows, and leaving select mode clears every selection. Page and document
 * actions run through shared listener classes and coroutines on this activity. Any screen opened
 * for a result makes onActivityResult mark the file cache dirty and reload the document, so the
 * title and grid follow changes made elsewhere.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import ai.document.actions.AiDocumentAdapter
import ai.document.actions.AiFileViewTypeDialog
import ai.document.actions.ConfirmDeleteCoroutine
import ai.document.actions.MoreOptionsClickListener
import ai.document.actions.ShareAndSyncClickListener
import ai.file.model.AiDocument
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.document.saveMultiToGallery
import app.cachefile.CacheFlags
import app.click.PrimaryViewClickAction
import app.click.SecondaryViewClickAction
import app.clicklisteners.ActionClickListener
import app.clicklisteners.ActionClickListener2
import app.clicklisteners.CancelMoveClickListener
import app.clicklisteners.MultiActionClickListener2
import app.data.FileDataRepo
import app.details.menu.AiDocumentDialog
import app.details.menu.AiDocumentSheet
import app.sync12.RenameAiDocumentDialog
import app.ui.callbacks.ViewClickListener
import app.ui.motion.DeferredActionRunnable
import app.util4.setDefaultThrottledClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiFileActivity
import share.BaseShareActivity

/**
 * A document's page grid ("file_details"): the pages of one document (extra el_adi) with add page,
 * camera, batch edit, view order, rename, sort, move, delete and a select mode to copy, move,
 * save, share or delete pages.
 */
class AiDocumentActivity : BaseShareActivity(), AiDocumentDialog.FileDetailsListener {

    companion object {
        const val DEFAULT_INDEX = 0

        /** Opens the page grid of the document docId; from tells the opening screen apart. */
        fun start(activity: Activity, docId: Long, isNew: Boolean = false, flash: Int = 0, from: Int = 0) {
            val intent = Intent(activity, AiDocumentActivity::class.java)
            intent.putExtra("el_adi", docId)
            intent.putExtra("eb_in", isNew)
            intent.putExtra("ei_fl", flash)
            intent.putExtra("ei_fr", from)
            activity.startActivity(intent)
        }

        /**
         * Same as start, with from left at 0.
         */
        fun open(activity: Activity, docId: Long, isNew: Boolean = false, flash: Int = 0) {
            start(activity, docId, isNew, flash)
        }
    }

    object AiDocumentActivityCompanion {
        /**
         * Always opens with isNew false and from 0.
         */
        fun start(activity: Activity, docId: Long, flash: Int = 0) {
            AiDocumentActivity.start(activity, docId, false, flash)
        }
    }

    /** Told by the view-order dialog once the order was chosen. */
    interface ViewTypeListener {
        /** The page grid the dialog was opened from. */
        val activity: AiDocumentActivity
        fun onViewTypeChanged()
    }

    /** Told when the page-grid guide closes: the grid is shown again. */
    class DismissListener(val activity: AiDocumentActivity)

    /** Handed to the batch-edit sheet; its yes button opens batch edit for activity's document. */
    class SheetListener(val activity: AiDocumentActivity)

    /**
     * Null until loadDocument finds the document, and every action below returns early while it is
     * null. currentDocument and aiDocument both read this field.
     */
    @JvmField var document: AiDocument? = null
    val currentDocument: AiDocument? get() = document
    val aiDocument: AiDocument? get() = document

    lateinit var adapter: AiDocumentAdapter
    lateinit var selectedCountView: TextView
    lateinit var selectAllBox: CheckBox
    private lateinit var titleView: TextView
    private lateinit var listView: RecyclerView
    private lateinit var normalBar: View
    private lateinit var selectBar: View
    private lateinit var normalBottom: View
    private lateinit var selectBottom: View

    /**
     * Set by enterSelectMode and onPageLongPressed and cleared only by refreshSelectionUi(true).
     * Back press checks it first.
     */
    var isSelectMode = false
    var loading = false
    var hasLoggedSelectShow = false

    override fun getLayoutId(): Int = R.layout.activity_ai_document

    override fun initViews() {
        titleView = findViewById(R.id.tv_title)
        listView = findViewById(R.id.rv_pages)
        selectedCountView = findViewById(R.id.tv_selected_count)
        selectAllBox = findViewById(R.id.cb_select_all)
        normalBar = findViewById(R.id.ll_normal_bar)
        selectBar = findViewById(R.id.ll_select_bar)
        normalBottom = findViewById(R.id.ll_normal_bottom)
        selectBottom = findViewById(R.id.ll_select_bottom)

        adapter = AiDocumentAdapter(this, this)
        // Two pages per row.
        listView.layoutManager = GridLayoutManager(this, 2)
        listView.adapter = adapter

        findViewById<View>(R.id.iv_back).setOnClickListener(ViewClickListener(this, 2))
        findViewById<View>(R.id.iv_more).setOnClickListener(MoreOptionsClickListener(this, 0))
        findViewById<View>(R.id.iv_share).setOnClickListener(ShareAndSyncClickListener(this, 0))
        findViewById<View>(R.id.ll_camera).setDefaultThrottledClickListener { SecondaryViewClickAction(this, 1).invoke(it) }
        findViewById<View>(R.id.ll_batch).setDefaultThrottledClickListener { PrimaryViewClickAction(this, 2).invoke(it) }
        findViewById<View>(R.id.ll_view_type).setDefaultThrottledClickListener { showViewTypeDialog() }
        findViewById<View>(R.id.ll_select).setDefaultThrottledClickListener { enterSelectMode() }
        // Cancel leaves select mode and clears all selections, the same as back press does.
        findViewById<View>(R.id.iv_cancel_select).setOnClickListener { refreshSelectionUi(true) }
        // The box's new checked state is applied to every page item. refreshSelectionUi then sets
        // the box again from the adapter's areAllSelected.
        selectAllBox.setOnClickListener { selectAll(selectAllBox.isChecked) }
        findViewById<View>(R.id.ll_copy).setOnClickListener(ActionClickListener2(this, 1))
        findViewById<View>(R.id.ll_move).setOnClickListener(CancelMoveClickListener(this, 1))
        findViewById<View>(R.id.ll_save).setOnClickListener(MultiActionClickListener2(this, 1))
        findViewById<View>(R.id.ll_share_selected).setOnClickListener(ActionClickListener(this, 1))
        findViewById<View>(R.id.ll_delete).setDefaultThrottledClickListener { deleteSelectedFiles() }
    }

    override fun initData() {
        loadDocument()
    }

    /**
     * Reads the id on every call, so a reload after onActivityResult picks up the document's
     * current pages. The id defaults to 0 when the extra is absent. A lookup that returns null
     * finishes the screen.
     */
    private fun loadDocument() {
        val doc = FileDataRepo.getInstance(this).findDocumentById(intent.getLongExtra("el_adi", 0L))
        document = doc
        if (doc == null) {
            finish()
            return
        }
        titleView.text = doc.displayName
        adapter.setDocuments(doc)
        showContent(true)
    }

    /** Shows the grid, or hides it while pages are being changed. */
    fun showContent(show: Boolean) {
        // INVISIBLE keeps the grid's space in the layout, so the bars around it do not shift.
        listView.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /** A long press on a page starts select mode with that page. */
    fun enterSelectMode() {
        // The adapter flag is set before notifyDataSetChanged, so rebound items see select mode.
        isSelectMode = true
        adapter.inSelectMode = true
        refreshSelectionUi(false)
        adapter.notifyDataSetChanged()
    }

    fun onPageLongPressed() {
        isSelectMode = true
        DeferredActionRunnable(this, 1).run()
        refreshSelectionUi(false)
    }

    private fun selectAll(selected: Boolean) {
        // Only items with viewType 0 change here. Items of other types keep their flag until
        // leaving select mode clears them all.
        adapter.items.filter { it.viewType == 0 }.forEach { it.selected = selected }
        adapter.notifyDataSetChanged()
        refreshSelectionUi(false)
    }

    /**
     * Shows the bars of the current mode and the selected count. With leaveSelection, select
     * mode ends and every selection is cleared.
     */
    fun refreshSelectionUi(leaveSelection: Boolean = false) {
        if (leaveSelection) {
            isSelectMode = false
            adapter.inSelectMode = false
            adapter.items.forEach { it.selected = false }
            adapter.notifyDataSetChanged()
        }
        normalBar.visibility = if (isSelectMode) View.GONE else View.VISIBLE
        normalBottom.visibility = if (isSelectMode) View.GONE else View.VISIBLE
        selectBar.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        selectBottom.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        // The count is passed as a string argument into selected_suffix, so 3 selected pages fill
        // in "3".
        selectedCountView.text = getString(R.string.selected_suffix, adapter.selectedCount.toString())
        selectAllBox.isChecked = adapter.areAllSelected()
    }

    /** Saves the selected pages to the gallery. */
    fun saveSelectedFiles() {
        // Does nothing without a document or with no page selected. Otherwise the save runs in a
        // coroutine and select mode ends right away, without waiting for the save to finish.
        val doc = document ?: return
        val files = adapter.getSelectedDocuments()
        if (files.isEmpty()) return
        // The map pairs this document with its selected pages, which is the shape
        // saveMultiToGallery takes.
        launch { saveMultiToGallery(hashMapOf(doc to files), this@AiDocumentActivity, 0) }
        refreshSelectionUi(true)
    }

    private fun deleteSelectedFiles() {
        val files = adapter.getSelectedDocuments()
        if (files.isEmpty()) return
        // Unlike saving, deleting does not leave select mode here.
        launch(Dispatchers.Main) { ConfirmDeleteCoroutine(this@AiDocumentActivity, files).run() }
    }

    /** The batch-edit sheet: its yes button opens batch edit for all pages. */
    fun showBatchMode() {
        val sheet = AiDocumentSheet()
        sheet.listener = SheetListener(this)
        sheet.show(supportFragmentManager, "batch")
    }

    /** Shows the pages again in the current view order. */
    fun refreshList() {
        // Does nothing while the document is null.
        document?.let { adapter.setDocuments(it) }
    }

    /** refreshList for the guide; [reload] is always true there. */
    fun refreshList2(reload: Boolean) {
        // The reload happens whatever the value of reload is.
        refreshList()
    }

    private fun showViewTypeDialog() {
        // The listener hands the dialog this screen through its activity property. Once an order
        // is chosen, the grid is rebuilt from the current document.
        AiFileViewTypeDialog(this, object : ViewTypeListener {
            override val activity: AiDocumentActivity get() = this@AiDocumentActivity

            override fun onViewTypeChanged() {
                refreshList()
            }
        }).apply { initContent() }.show()
    }

    override fun onBackPressed() {
        // In select mode, back only leaves select mode; a second press closes the screen.
        if (isSelectMode) {
            refreshSelectionUi(true)
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pages may have been added, edited, copied, moved, reordered or deleted elsewhere.
        CacheFlags.getInstance().dirty = true
        // This runs for every request code and result, a cancel included, so the title and grid
        // are rebuilt each time a child screen returns.
        loadDocument()
    }

    override fun onRename(showDialog: Boolean) {
        val doc = document ?: return
        // Renaming needs the folder at the document's dirPath. If no folder is found there, no
        // dialog opens.
        val folder = FileDataRepo.getInstance(this).findFolderByPath(doc.dirPath) ?: return
        RenameAiDocumentDialog.DocumentDialogFactory.create(folder, doc, object : RenameAiDocumentDialog.RenameDocumentListener {
            override fun onRenamed(renameAiDocument: AiDocument, newName: String) {
                if (newName != null) {
                    // The repository rename comes first, then the title shows the new name.
                    FileDataRepo.getInstance(this@AiDocumentActivity).renameDocument(renameAiDocument, newName)
                    titleView.text = newName
                }
            }
        }).showDialog(supportFragmentManager)
    }

    override fun onViewByClick() {
        showViewTypeDialog()
    }

    override fun onSort() {
        val doc = document ?: return
        // Request 112, with the document id under e_di. The reload on return picks up the new page
        // order.
        startActivityForResult(Intent(this, SortAiFileActivity::class.java).putExtra("e_di", doc.docId), 112)
    }

    /** The anti-counterfeit watermark over the whole document (watermark flow 1). */
    override fun onAnti() {
        val doc = document ?: return
        // Request 212, with the id under el_adi, the same key this screen reads.
        startActivityForResult(Intent(this, WatermarkActivity::class.java).putExtra("ei_ft", 1).putExtra("el_adi", doc.docId), 212)
    }

    override fun onDetails() {
        // onDetails and onOpen both hand the current document to the share helper.
        document?.let { shareHelper.setDocument(it) }
    }

    override fun onOpen() {
        document?.let { shareHelper.setDocument(it) }
    }

    override fun onMove() {
        val doc = document ?: return
        // The move screen gets a one-item list holding this document.
        MoveAiDocumentActivity.Launcher.start(this, arrayListOf(doc))
    }

    override fun onDelete() {
        val doc = document ?: return
        // ArrayList copies the page list, so the delete step works on a snapshot of all pages
        // rather than the live list.
        launch(Dispatchers.Main) { ConfirmDeleteCoroutine(this@AiDocumentActivity, ArrayList(doc.aiFileList)).run() }
    }

    override fun onEdit() {
        // Edit from the document menu shows the batch-edit sheet.
        showBatchMode()
    }
}
