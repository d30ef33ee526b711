/*
 * Lets the user browse folders to choose where a set of documents is copied. The document ids come
 * in the launching intent and are resolved through FileDataRepo in initViews; initData builds the
 * views and sets the button label. Navigation is a stack of folders with the root at the bottom:
 * adapter selections push, back pops, and refreshView redraws the titles and list for the top
 * folder. Coroutine failures go to ExceptionHandler, which turns an IOException into a storage
 * dialog after closing the progress dialog.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.copy

import ai.document.actions.ActivityNavClickListener
import ai.document.actions.ActivityToggleClickListener
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.ui.listener.TaggedClickListener
import app.copy.CopyMoveDestination
import app.data.FileDataRepo
import app.clicklisteners.DimmedDialog
import app.clicklisteners.StoragePermissionDialog
import java.io.IOException
import java.util.Stack
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.filter.ui.MenuClickListener
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAdapter

class CopyAiDocumentActivity : BaseStatusBarActivity(), MoveAdapter.FolderSelectListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    object Launcher {
        /** The document ids travel under "e_fi"; the result comes back under requestCode. */
        fun start(activity: Activity, requestCode: Int, documents: List<AiDocument>) {
            val ids = ArrayList<Long>()
            documents.forEach { ids.add(it.docId) }
            val intent = Intent(activity, CopyAiDocumentActivity::class.java)
            intent.putExtra("e_fi", ids)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The root folder pushed in initViews stays at the bottom, because onBackPressed pops only
     * while more than one folder is on the stack and closes the screen otherwise.
     */
    val folderStack = Stack<MelbeNo>()
    /**
     * Holds only documents still found by id; missing ids are skipped, so this can be shorter than
     * the id list or empty.
     */
    val selectedDocuments = ArrayList<AiDocument>()
    /**
     * Folder of the first resolved document, looked up by its dirPath; stays null when no document
     * was found.
     */
    var firstDocumentFolder: MelbeNo? = null

    private lateinit var bigTitleTV: AppCompatTextView
    private lateinit var smallTitleTV: AppCompatTextView
    private lateinit var headerView: View
    private lateinit var cancelTVBT: View
    private lateinit var copyTVBT: AppCompatTextView
    private lateinit var createNewFolderIVBT: View

    private var copyAdapter: CopyMoveDestination? = null

    /**
     * Dismissed by ExceptionHandler on an IOException; stays null until something assigns it.
     */
    var progressDialog: DimmedDialog? = null
    val exceptionHandler: ExceptionHandler = ExceptionHandler()

    override fun getLayoutId(): Int {
        return R.layout.copy_move_activity
    }

    override fun onBackPressed() {
        if (folderStack.size > 1) {
            folderStack.pop()
            refreshView()
        } else {
            finish()
        }
    }

    override fun initViews() {
        // Unchecked cast: the extra must be the ArrayList<Long> written by Launcher.start.
        val documentIds = intent.getSerializableExtra("e_fi") as ArrayList<Long>
        for (documentId in documentIds) {
            val aiDocument = FileDataRepo.getInstance(this).findDocumentById(documentId)
            if (aiDocument != null) {
                selectedDocuments.add(aiDocument)
            }
        }
        if (selectedDocuments.isNotEmpty()) {
            firstDocumentFolder =
                FileDataRepo.getInstance(this).findFolderByPath(selectedDocuments[0].dirPath)
        }
        folderStack.add(FileDataRepo.getInstance(this).rootFolder)
        copyAdapter = CopyMoveDestination(this, this)
    }

    override fun initData() {
        bigTitleTV = findViewById(R.id.big_title_text)
        smallTitleTV = findViewById(R.id.small_title_text)
        headerView = findViewById(R.id.header_view)
        cancelTVBT = findViewById(R.id.cancel_button)
        copyTVBT = findViewById(R.id.copy_button)
        // The label counts resolved documents, not ids: three ids with one missing give 2.
        copyTVBT.text =
            getString(R.string.format_copy, selectedDocuments.size.toString()).uppercase()
        createNewFolderIVBT = findViewById(R.id.create_new_folder_button)
        findViewById<View>(R.id.back_view).setOnClickListener(ActivityNavClickListener(this, 1))
        cancelTVBT.setOnClickListener(ActivityToggleClickListener(this, 2))
        copyTVBT.setOnClickListener(TaggedClickListener(this, 1))
        createNewFolderIVBT.setOnClickListener(MenuClickListener(this, 2))
        val recyclerView = findViewById<RecyclerView>(R.id.list_view)
        recyclerView.adapter = copyAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        refreshView()
    }

    /**
     * Rebuilds the header and list for the folder on top of the stack and does nothing on an empty
     * stack. A folder whose isNew() is true gets the copy-to text as the big title with no
     * subtitle; any other folder shows its displayName, with copy-to as the subtitle.
     */
    fun refreshView() {
        if (folderStack.isNotEmpty()) {
            val folder = folderStack.peek()
            if (!folder.isNew()) {
                smallTitleTV.visibility = View.VISIBLE
                bigTitleTV.text = folder.displayName
                smallTitleTV.text = getString(R.string.copy_to)
            } else {
                smallTitleTV.visibility = View.GONE
                bigTitleTV.text = getString(R.string.copy_to)
            }
            if (copyAdapter != null) {
                copyAdapter!!.refreshList(
                    folder,
                    emptyList()
                )
            }
            // The create-folder button is offered only while the current folder reports
            // isTopLevel().
            if (folder.isTopLevel()) {
                createNewFolderIVBT.visibility = View.VISIBLE
            } else {
                createNewFolderIVBT.visibility = View.GONE
            }
        }
    }

    /**
     * Called by the adapter when a folder row is chosen; the push plus refresh opens that folder,
     * and back undoes it.
     */
    override fun onFolderSelected(melbeNo: MelbeNo) {
        folderStack.add(melbeNo)
        refreshView()
    }

    /**
     * Coroutine context element: adding it to a launch sends that coroutine's uncaught failures
     * here.
     */
    inner class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            when (exception) {
                is IOException -> {
                    progressDialog?.dismissAllowingStateLoss()
                    StoragePermissionDialog.Factory.create(this@CopyAiDocumentActivity).show()
                }

                else -> {
                    // Any exception other than IOException is thrown again from the handler rather
                    // than handled.
                    throw exception
                }
            }
        }
    }
}
