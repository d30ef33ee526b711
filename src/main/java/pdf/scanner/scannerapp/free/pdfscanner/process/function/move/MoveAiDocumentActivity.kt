/*
 * Lets the user pick a destination folder for a set of documents, browsing from the root folder
 * down through subfolders. Launcher.start passes the documents' ids under the extra "e_fi".
 * initViews reloads those documents from FileDataRepo, records the folder holding the first one,
 * and pushes the root onto folderStack. The top of folderStack is the folder on screen:
 * onFolderSelected pushes, onBackPressed pops until only the root is left, and each change calls
 * updateViews, which retitles the screen, refills MoveAiDocumentAdapter and shows or hides the
 * bottom action row and the new-folder button. initData attaches the adapter that initViews
 * creates, so initViews has to run first.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.clicklisteners.DimmedDialog
import app.crop.detect.BrightnessClickListener
import app.crop.detect.ContrastClickListener
import app.data.FileDataRepo
import app.filter.ui.ClickHandler
import app.ui.callbacks.ActionClickListener
import java.util.Locale
import java.util.Stack
import pdf.scanner.scannerapp.free.pdfscanner.R

class MoveAiDocumentActivity : BaseStatusBarActivity(), MoveAdapter.FolderSelectListener {
    /**
     * Folder holding the first moved document; only updateViews reads it, to hide the bottom
     * action row while that folder is on screen.
     */
    private var sourceFolder: MelbeNo? = null
    /**
     * Navigation path: the root folder sits at the bottom and the folder on screen at the top.
     */
    val folderStack: Stack<MelbeNo> = Stack<MelbeNo>()
    /**
     * Documents being moved, limited to the ids from the intent that FileDataRepo could resolve.
     */
    val aiDocumentList: ArrayList<AiDocument> = ArrayList()
    private lateinit var bigTitleTV: AppCompatTextView
    private lateinit var smallTitleTV: AppCompatTextView
    private lateinit var bottomOperationLayout: View
    private lateinit var cancelTVBT: View
    private lateinit var copyTVBT: AppCompatTextView
    private lateinit var createNewFolderIVBT: View
    private var adapter: MoveAiDocumentAdapter? = null
    var progressDialog: DimmedDialog? = null

    /**
     * Called from the adapter when a folder row is tapped; descends one level and redraws.
     */
    override fun onFolderSelected(melbeNo: MelbeNo) {
        folderStack.add(melbeNo)
        updateViews()
    }

    companion object {
        const val DEFAULT_FLAG = 0
        const val STATIC_INIT = 0
    }

    object Launcher {
        /**
         * Only the ids travel in the intent, as a Serializable ArrayList<Long>, and the activity
         * reloads the documents itself.
         */
        fun start(activity: Activity, movedAiDocumentList: MutableList<AiDocument>) {
            val list = ArrayList<Long>()
            for (aiDocument in movedAiDocumentList) {
                list.add(aiDocument.docId)
            }
            val intent = Intent(activity, MoveAiDocumentActivity::class.java)
            intent.putExtra("e_fi", list)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_move_aidocument
    }

    override fun onBackPressed() {
        // Back climbs one level while a subfolder is open; with only the root left (size 1) it
        // closes the screen.
        if (folderStack.size > 1) {
            folderStack.pop()
            updateViews()
            return
        }
        finish()
    }

    override fun initViews() {
        val intentExtra = intent.getSerializableExtra("e_fi")
        // Expects the ArrayList<Long> that Launcher.start stores under the same key.
        val fileIdList = intentExtra as ArrayList<Long>
        for (fileId in fileIdList) {
            val aiDocument = FileDataRepo.getInstance(this).findDocumentById(fileId)
            // Ids with no matching document are dropped, so three ids with one deleted document
            // leave two entries.
            if (aiDocument != null) {
                aiDocumentList.add(aiDocument)
            }
        }
        if (aiDocumentList.isNotEmpty()) {
            sourceFolder = FileDataRepo.getInstance(this).findFolderByPath(aiDocumentList[0].dirPath)
        }
        // The root is pushed here, so folderStack holds at least this entry from now on and
        // onBackPressed never pops it.
        folderStack.add(FileDataRepo.getInstance(this).rootFolder)
        adapter = MoveAiDocumentAdapter(this, this)
    }

    override fun initData() {
        bigTitleTV = findViewById(R.id.bigTitleTV)
        smallTitleTV = findViewById(R.id.smallTitleTV)
        bottomOperationLayout = findViewById(R.id.bottomOperationLayout)
        cancelTVBT = findViewById(R.id.cancelTVBT)
        copyTVBT = findViewById(R.id.copyTVBT)
        createNewFolderIVBT = findViewById(R.id.createNewFolderIVBT)
        findViewById<View>(R.id.backIVBT).setOnClickListener(ContrastClickListener(this, 2))
        cancelTVBT.setOnClickListener(BrightnessClickListener(this, 2))
        copyTVBT.setOnClickListener(ClickHandler(this, 1))
        createNewFolderIVBT.setOnClickListener(ActionClickListener(this, 2))
        // The label carries the number of resolved documents, e.g. "2" for two, and is upper-cased
        // with Locale.ROOT so the result does not depend on the device language.
        copyTVBT.text = getString(R.string.move_to_folder_count, aiDocumentList.size.toString())
            .uppercase(Locale.ROOT)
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
        // A folder whose isNew() is true gets only the generic prompt as its title; any other
        // folder shows its name with the prompt below it.
        if (melbeNo.isNew()) {
            smallTitleTV.visibility = View.GONE
            bigTitleTV.text = getString(R.string.choose_destination_folder)
        } else {
            smallTitleTV.visibility = View.VISIBLE
            bigTitleTV.text = melbeNo.displayName
            smallTitleTV.text = getString(R.string.choose_destination_folder)
        }
        // The moved documents are passed along so the adapter can leave them out of the listing.
        adapter?.refreshList(melbeNo, aiDocumentList)
        val sourceFolder = this.sourceFolder
        // The documents' own folder is not a valid move target
        if (sourceFolder != null && melbeNo.folderId == sourceFolder.folderId) {
            bottomOperationLayout.visibility = View.GONE
        } else {
            bottomOperationLayout.visibility = View.VISIBLE
        }
        // The new-folder button is offered only while the shown folder reports isTopLevel().
        if (melbeNo.isTopLevel()) {
            createNewFolderIVBT.visibility = View.VISIBLE
        } else {
            createNewFolderIVBT.visibility = View.GONE
        }
    }
}
