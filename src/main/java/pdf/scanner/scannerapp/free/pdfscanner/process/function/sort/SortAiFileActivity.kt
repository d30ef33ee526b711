/*
 * Lets the user reorder the pages of one document in a grid, with four columns on tablets and two
 * otherwise. initViews loads the document named by the "e_di" extra and fills the adapter rows
 * from its sorted file list. In initData, every drag step swaps rows, renumbers pageOrder for all
 * rows and saves the document's file list right away, not only when the drag ends. The modified
 * flag links those moves to finish, which reports result code 112 only if at least one move
 * happened.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.sort

import ai.document.actions.ActivityClickDispatcher
import ai.file.model.AiDocument
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.ai.document.getSortedFiles
import app.data.AppSettings
import app.data.FileDataRepo
import app.sort.ui.FileSortAdapter
import app.sort.ui.FileSwipeCallback
import app.sort.ui.SortMoveListener
import app.ui.motion.ViewActionRunnable
import document.SortOrder
import net.rentarex.TabletUtils
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.util.Collections

class SortAiFileActivity : BaseStatusBarActivity() {

    private var aiFile: AiDocument? = null
    lateinit var adapter: FileSortAdapter
    private var modified: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_order_ai_file
    }

    override fun initViews() {
        // When the extra is absent, did stays null and no document is looked up. The -1 default
        // applies only when the extra exists but holds no long.
        val did =
            if (intent.hasExtra("e_di")) intent.getLongExtra(
                "e_di",
                -1
            ) else null
        aiFile = if (did == null) null else FileDataRepo.getInstance(this).findDocumentById(did)

        adapter = FileSortAdapter(this)
        // This returns early, leaving rows untouched, when no document or file list was found.
        // initData then stops at its own aiFile check.
        val list = aiFile?.aiFileList?.getSortedFiles(adapter.activity) ?: return
        val rows: MutableList<FileSortAdapter.FileRow> = adapter.rows
        // Clearing first makes the rows hold only this document's files.
        rows.clear()
        for (item in list) {
            rows.add(FileSortAdapter.FileRow().apply {
                viewType = 0
                file = item
            })
        }
    }

    override fun initData() {
        val viewById = findViewById<View>(R.id.back_btn)
        viewById.setOnClickListener(ActivityClickDispatcher(this, 2))
        if (aiFile == null) return
        val viewById2 = findViewById<RecyclerView>(R.id.rcy_ai_file)
        viewById2.adapter = adapter
        viewById2.layoutManager = GridLayoutManager(this, if (TabletUtils.isTablet(this)) 4 else 2)
        val callback = FileSwipeCallback(object : SortMoveListener {
            override fun onItemMove(fromPos: Int, toPos: Int) {
                val rows: MutableList<FileSortAdapter.FileRow> = adapter.rows
                // For example, a move from 0 to 2 swaps (0,1) and (1,2), so the dragged row ends
                // at 2.
                if (fromPos < toPos) {
                    for (i in fromPos until toPos) {
                        Collections.swap(rows, i, i + 1)
                    }
                } else {
                    for (i in fromPos downTo toPos + 1) {
                        Collections.swap(rows, i, i - 1)
                    }
                }
                adapter.notifyItemMoved(fromPos, toPos)

                // 根据首个位置类型重新设置页面顺序
                val firstOnTopType = AppSettings.getInstance(adapter.activity).getFirstOnTopType()
                // With three rows, FIRST_ON_TOP gives pageOrder 0, 1, 2 from top to bottom, and
                // the other order gives 2, 1, 0.
                if (firstOnTopType == SortOrder.FIRST_ON_TOP) {
                    repeat(rows.size) { index ->
                        rows[index].file?.pageOrder = index
                    }
                } else {
                    repeat(rows.size) { index ->
                        rows[index].file?.pageOrder = rows.size - 1 - index
                    }
                }

                // The flag is set before the list check, so the result is reported even when
                // nothing is saved.
                modified = true
                val list = aiFile?.aiFileList ?: return
                FileDataRepo.getInstance(this@SortAiFileActivity).updateAiFilePageOrder(list)
            }

            override fun onDragStarted() {}
            override fun onDragFinished() {
                viewById2.post(ViewActionRunnable(this@SortAiFileActivity, 2))
            }

        })
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(viewById2)
    }

    /**
     * When no move happened, no result is set here.
     */
    override fun finish() {
        if (modified) {
            setResult(112)
        }
        super.finish()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
