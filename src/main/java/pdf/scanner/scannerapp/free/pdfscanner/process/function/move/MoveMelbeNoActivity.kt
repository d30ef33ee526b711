/*
 * Lets the user pick a new parent for a single folder. Launcher.start sends the folder's id as a
 * Long under "e_fi"; initViews loads that folder and its current parent through FileDataRepo and
 * starts folderStack at the root folder. Only folders whose isTopLevel() is true can be entered:
 * any other choice shows a toast and logs a "move_failed" analytics event instead of pushing.
 * updateViews retitles the screen, refills the MoveAdapter with the moving folder and the shown
 * folder's sorted contents, hides the action row while the current parent is on screen and shows
 * the new-folder button only at top level.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import ai.document.actions.ActivityNavClickListener
import ai.file.model.MelbeNo
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.ai.document.sortDocuments
import app.ai.document.sortDocumentsSafely
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.filter.ui.ActionClickListener2
import app.filter.ui.ClickDispatcher
import app.ui.callbacks.MenuClickListener
import app.util4.AnalyticsLogger
import java.util.Locale
import java.util.Stack
import pdf.scanner.scannerapp.free.pdfscanner.R

class MoveMelbeNoActivity : BaseStatusBarActivity(), MoveAdapter.FolderSelectListener {

    object Launcher {
        /** Opens the folder picker to move the folder folderId (extra "e_fi"). */
        fun start(activity: Activity, folderId: Long) {
            val intent = Intent(activity, MoveMelbeNoActivity::class.java)
            intent.putExtra("e_fi", folderId)
            activity.startActivity(intent)
        }
    }

    /**
     * Folder being moved; it stays null when the id from the intent matches no folder, and then
     * updateViews never fills the list.
     */
    var movingFolder: MelbeNo? = null

    /**
     * Folder that currently contains movingFolder, found by movingFolder's dirPath; null when
     * either lookup yields nothing.
     */
    private var parentFolder: MelbeNo? = null

    /**
     * Navigation path with the root at the bottom and the folder on screen at the top.
     */
    val folderStack: Stack<MelbeNo> = Stack()

    private lateinit var bigTitleTV: AppCompatTextView

    private lateinit var smallTitleTV: AppCompatTextView

    private lateinit var bottomOperationLayout: View

    private lateinit var cancelTVBT: View

    private lateinit var copyTVBT: AppCompatTextView

    private lateinit var createNewFolderIVBT: View

    private var adapter: MoveAdapter? = null

    var progressDialog: DimmedDialog? = null

    override fun onFolderSelected(melbeNo: MelbeNo) {
        // Folders that fail isTopLevel() are never pushed, so every entry above the root has
        // passed this check.
        if (!melbeNo.isTopLevel()) {
            Toast.makeText(this, getString(R.string.can_only_move_to_top_folder), Toast.LENGTH_LONG).show()
            AnalyticsLogger.logEvent("copy_moveto", "move_failed")
            return
        }
        folderStack.add(melbeNo)
        updateViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_move_melbeno
    }

    override fun onBackPressed() {
        // Back pops one level while more than the root is stacked; at the root it closes the
        // screen.
        if (folderStack.size > 1) {
            folderStack.pop()
            updateViews()
            return
        }
        finish()
    }

    override fun initViews() {
        // getLongExtra returns Long.MIN_VALUE when the extra is absent, and that value is then
        // passed to findFolderById like any other id.
        val movingFolderId = intent.getLongExtra("e_fi", Long.MIN_VALUE)
        movingFolder = FileDataRepo.getInstance(this).findFolderById(movingFolderId)
        // A folder with a null dirPath leaves parentFolder null, so the action row is then shown
        // for every folder.
        if (movingFolder != null && movingFolder!!.dirPath != null) {
            parentFolder = FileDataRepo.getInstance(this).findFolderByPath(movingFolder!!.dirPath!!)
        }
        // Pushed after the lookups so the stack is never empty by the time initData calls
        // updateViews.
        folderStack.add(FileDataRepo.getInstance(this).rootFolder)
        adapter = MoveAdapter(this, this)
    }

    override fun initData() {
        bigTitleTV = findViewById(R.id.bigTitleTV)
        smallTitleTV = findViewById(R.id.smallTitleTV)
        bottomOperationLayout = findViewById(R.id.bottomOperationLayout)
        cancelTVBT = findViewById(R.id.cancelTVBT)
        copyTVBT = findViewById(R.id.copyTVBT)
        createNewFolderIVBT = findViewById(R.id.createNewFolderIVBT)
        findViewById<View>(R.id.backIVBT).setOnClickListener(MenuClickListener(this, 1))
        cancelTVBT.setOnClickListener(ActionClickListener2(this, 1))
        copyTVBT.setOnClickListener(ClickDispatcher(this, 1))
        // The count is fixed at one because this screen moves a single folder.
        copyTVBT.text = getString(R.string.move_to_folder_count, '1').uppercase(Locale.ROOT)
        createNewFolderIVBT.setOnClickListener(ActivityNavClickListener(this, 2))
        val recyclerView = findViewById<RecyclerView>(R.id.fileListView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        updateViews()
    }

    fun updateViews() {
        if (folderStack.isEmpty()) {
            return
        }
        val melbeNo = folderStack.peek()
        if (melbeNo.isNew()) {
            smallTitleTV.visibility = View.GONE
            bigTitleTV.text = getString(R.string.choose_destination_folder)
        } else {
            smallTitleTV.visibility = View.VISIBLE
            bigTitleTV.text = melbeNo.displayName
            smallTitleTV.text = getString(R.string.choose_destination_folder)
        }
        // Copying the mutable properties into locals lets the null checks smart-cast them.
        val movingFolder = this.movingFolder
        if (movingFolder != null) {
            val adapter = this.adapter
            if (adapter != null) {
                // The shown folder's subfolders and documents are sorted here with the adapter's
                // context before being handed over together with the moving folder.
                adapter.refreshList(
                    movingFolder,
                    melbeNo.melbeNoList.sortDocuments(adapter.context),
                    melbeNo.aiDocumentList.sortDocumentsSafely(adapter.context)
                )
            }
        }
        // The folder already holding movingFolder is not offered as a target: while it is on
        // screen the action row is hidden.
        if (parentFolder != null && melbeNo.folderId == parentFolder!!.folderId) {
            bottomOperationLayout.visibility = View.GONE
        } else {
            bottomOperationLayout.visibility = View.VISIBLE
        }
        // The new-folder button is shown only while the folder on screen reports isTopLevel().
        if (melbeNo.isTopLevel()) {
            createNewFolderIVBT.visibility = View.VISIBLE
        } else {
            createNewFolderIVBT.visibility = View.GONE
        }
    }

    companion object {
        /** Read by the merged click classes before they touch this screen (class-init marker). */
        const val DEFAULT_FLAG = 0

        /** The same marker under the name app.filter.ui.ClickDispatcher reads. */
        const val STATIC_INIT = 0
    }
}
