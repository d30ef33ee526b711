/*
 * Lets the user pick one document for the signature or watermark tool. It reads the requesting
 * tool from the intent, then on an IO coroutine groups the repository's files by directory. It
 * keeps each document whose directory group passes `hasPendingFiles`, then switches to the main
 * thread to fill the adapter or show the empty view. Tapping a row opens the preview in the chosen
 * mode, returns the document's JSON as the result and finishes.
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.tools

import app.util4.AnalyticsLogger
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.data.FileDataRepo
import app.data.copyWithoutNulls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ai.file.model.AiDocument
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import app.melbeno.listview.FolderSelection.SelectionItem
import ui.home.ElleLorSingleSelectAdapter
import app.ai.document.sortDocumentsSafely

class ElleLorSingleSelectActivity : BaseStatusBarActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: ElleLorSingleSelectAdapter? = null
    private var closeButton: View? = null
    private var emptyView: View? = null
    /**
     * Stays 0 unless the intent carries `from_source`; any value other than 4 falls through to
     * watermark mode when a row is tapped.
     */
    private var fromSource = defaultSource

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_doc_single_select
    }

    override fun onBackPressed() {
        AnalyticsLogger.logTools("tools_fileselect_back_" + getSourceTag())
        super.onBackPressed()
    }

    override fun initViews() {
        // Without the extra, `fromSource` keeps `defaultSource`, so the click handler picks
        // watermark mode.
        if (intent.hasExtra(FROM_SOURCE)) {
            fromSource = intent.getIntExtra(FROM_SOURCE, 0)
        }
    }

    override fun initData() {
        AnalyticsLogger.logTools("tools_fileselect_show_" + getSourceTag())
        closeButton = findViewById(R.id.iv_close)
        closeButton?.setOnClickListener {
            onBackPressed()
        }
        emptyView = findViewById<View?>(R.id.empty_group)
        recyclerView = findViewById(R.id.rv_selected)
        // The adapter is created empty here; its rows are only filled after the background load
        // finishes.
        adapter = ElleLorSingleSelectAdapter(this, object : ElleLorSingleSelectAdapter.OnItemSelectedListener {
            override fun onItemSelected(elleLor: AiDocument?) {
                // The tools' signature picker (from_source 4) opens the document's preview signing
                // (mode 8), the watermark picker its watermark (mode 4).
                elleLor?.let {
                    AnalyticsLogger.logTools("tools_fileselect_click_" + getSourceTag())
                    PDFPreviewActivity.launch(this@ElleLorSingleSelectActivity, it.docId, 2, if (fromSource == 4) 8 else 4)
                }
                // The result is set even when the document is null, in which case `selectDocId`
                // carries null; the preview is already launched before this picker finishes.
                val success = Intent()
                success.putExtra("selectDocId", elleLor?.json)
                setResult(RESULT_OK, success)
                finish()
            }
        })
        // Running in `lifecycleScope` cancels the load if the activity is destroyed; view changes
        // are deferred to the `Dispatchers.Main` block below.
        lifecycleScope.launch(Dispatchers.IO) {
            val activity = this@ElleLorSingleSelectActivity
            val instance = FileDataRepo.getInstance(activity)
            val aiDocuments = copyWithoutNulls(instance.aiDocuments)
            // Files grouped by the directory they belong to
            val groupedFiles = LinkedHashMap<String, MutableList<AiFile>>()
            for (file in copyWithoutNulls(instance.aiFiles)) {
                val filePath = file.dirPath
                groupedFiles.getOrPut(filePath) { ArrayList() }.add(file)
            }

            val selectedItems = ArrayList<AiDocument>()
            for (aiDocument in aiDocuments) {
                // A document whose relative path matches no file directory is still checked, with
                // an empty list.
                val files: List<AiFile> = groupedFiles[aiDocument.getRelativePath()] ?: emptyList()
                if (FileDataRepo.getInstance(activity).hasPendingFiles(activity, files)) {
                    selectedItems.add(aiDocument)
                }
            }

            withContext(Dispatchers.Main) {
                if (selectedItems.isEmpty()) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    val currentAdapter = adapter
                    if (currentAdapter != null) {
                        // Sorting uses the adapter's activity and runs on the main thread before
                        // rows are built.
                        val sortedItems = selectedItems.sortDocumentsSafely(currentAdapter.activity)
                        val items = currentAdapter.items
                        // Clearing first makes the list replace any earlier rows instead of
                        // appending to them.
                        items.clear()
                        for (aiDocument in sortedItems) {
                            val selectionItem = SelectionItem()
                            // Every row is built as type 2 wrapping one document.
                            selectionItem.type = 2
                            selectionItem.file = aiDocument
                            items.add(selectionItem)
                        }
                        currentAdapter.notifyDataSetChanged()
                    }
                    // The adapter and layout manager are attached only when there are rows; in the
                    // empty case the list view is hidden instead.
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = LinearLayoutManager(activity)
                }
            }
        }
    }

    fun getSourceTag(): String {
        // Reads the intent directly rather than `fromSource`, so a missing extra gives "watermark"
        // for analytics, matching the default click mode.
        return if (intent.getIntExtra(FROM_SOURCE, 0) == SOURCE_SIGNATURE) "signature" else "watermark"
    }

    companion object {
        private const val FROM_SOURCE: String = "from_source"
        const val SOURCE_SIGNATURE: Int = 4
        const val defaultSource = 0
    }
}
