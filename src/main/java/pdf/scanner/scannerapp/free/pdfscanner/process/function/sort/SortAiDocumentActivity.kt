/*
 * Shows the documents chosen for a merge in a vertical list that the user reorders by dragging.
 * Launcher.start packs the document ids into the "ext_ad_ids" extra, and initViews turns them back
 * into AiDocument objects in that order. initData relies on the documents list already being
 * filled when it hands the list to the adapter. Each drag step is applied to the adapter's items
 * by adjacent swaps and then reported with notifyItemMoved.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.sort

import ai.file.model.AiDocument
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.actions.ClickHandler
import app.actions.TaskHandler
import app.data.FileDataRepo
import app.log.ErrorLogger
import app.sort.ui.DocumentSortAdapter
import app.sort.ui.DocumentSwipeCallback
import app.sort.ui.SortMoveListener
import app.ui.motion.TargetTaskRunnable
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.util.Collections

class SortAiDocumentActivity : BaseStatusBarActivity() {

    private lateinit var rcyAiDocument: RecyclerView
    private lateinit var viewOk: View

    var adapter: DocumentSortAdapter? = null
    val documents = ArrayList<AiDocument>()
    override fun getLayoutId(): Int {
        return R.layout.activity_order_ai_document
    }

    override fun initViews() {
        // The extra is required: if it is missing, the cast of null to ArrayList throws.
        val adIds = intent.getSerializableExtra("ext_ad_ids") as ArrayList<Long>
        // Ids with no stored document are skipped, so the list can be shorter than the id list but
        // keeps the id order.
        for (adId in adIds) {
            val document = FileDataRepo.getInstance(this).findDocumentById(adId)
            if (document != null) {
                documents.add(document)
            }
        }
        // This guard ensures documents[0] is read only when at least one document was found.
        if (documents.isNotEmpty()) {
            FileDataRepo.getInstance(this).findFolderByPath(documents[0].dirPath)
        }
        val instance = AnalyticsLogger.instance
        instance.logEvent("merge", "merge_sort_show")
    }

    override fun initData() {
        val viewById = findViewById<View>(R.id.back_btn)
        viewById.setDefaultThrottledClickListener { TaskHandler(this, 2).invoke(it) }
        rcyAiDocument = findViewById(R.id.recycler_view)
        viewOk = findViewById(R.id.ok_view)
        rcyAiDocument.layoutManager = LinearLayoutManager(this)
        val callback = DocumentSwipeCallback(object : SortMoveListener {
            override fun onItemMove(fromPos: Int, toPos: Int) {
                // RecyclerView throws if the adapter is notified while it computes layout, so the
                // move is dropped then, and also while the list scrolls.
                if (rcyAiDocument.isComputingLayout || rcyAiDocument.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val adapter = adapter ?: return
                // Moving from 1 to 3 swaps (1,2) then (2,3), so the dragged item lands at 3 and
                // items 2 and 3 shift up by one, which matches a single notifyItemMoved.
                try {
                    if (fromPos < toPos) {
                        for (i in fromPos until toPos) {
                            Collections.swap(adapter.items, i, i + 1)
                        }
                    } else {
                        // Moving from 3 to 1 swaps (3,2) then (2,1), shifting items 1 and 2 down
                        // by one.
                        for (i in fromPos downTo toPos + 1) {
                            Collections.swap(adapter.items, i, i - 1)
                        }
                    }
                    adapter.notifyItemMoved(fromPos, toPos)
                } catch (e: Exception) {
                    // On any exception the move is logged and not notified, but swaps already done
                    // stay in the items list.
                    ErrorLogger.logError("adahim", e)
                }
            }

            override fun onDragStarted() {}
            override fun onDragFinished() {
                // Posting defers the work until after the current touch and layout pass.
                rcyAiDocument.post(TargetTaskRunnable(this@SortAiDocumentActivity, 2))
            }

        })
        val helper = ItemTouchHelper(callback)
        adapter = DocumentSortAdapter(this, helper)
        rcyAiDocument.adapter = adapter
        adapter?.apply {
            setItems(documents)
        }
        // The helper is attached only after the adapter and its items are set.
        helper.attachToRecyclerView(rcyAiDocument)
        viewOk.setThrottledClickListener(600L) { ClickHandler(this, 1).invoke(it) }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    object Launcher {
        /**
         * Opens the order screen for the documents to merge; the ordered ids come back under
         * "ext_ad_ids" with request code 7541.
         */
        fun start(activity: Activity, documents: List<AiDocument>) {
            val ids = ArrayList<Long>()
            documents.forEach { ids.add(it.docId) }
            val intent = Intent(activity, SortAiDocumentActivity::class.java)
            intent.putExtra("ext_ad_ids", ids)
            activity.startActivityForResult(intent, 7541)
        }
    }
}
