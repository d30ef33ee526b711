/*
 * Lets the user browse folders and pick an existing document to receive a set of files. The file
 * ids arrive as an ArrayList<Long> under "e_fi" and a flag under "eb_iaf". initViews resolves the
 * ids through FileDataRepo and starts folderStack at the root folder. Tapping a folder pushes it,
 * and tapping a document starts moveToExistingDocumentJob on the main dispatcher with
 * ExceptionHandler attached, which answers an IOException by closing progressDialog and showing
 * the storage permission dialog. updateViews gives the adapter the folder on top of the stack
 * together with the document that currently holds the first file.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.clicklisteners.DimmedDialog
import app.clicklisteners.StoragePermissionDialog
import app.crop.detect.ViewClickListener
import app.data.FileDataRepo
import app.dorsalio.moveToExistingDocumentJob
import app.ui.callbacks.ActivityClickListener
import java.io.IOException
import java.util.Stack
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R

class MoveAiFileActivity : BaseStatusBarActivity(), MoveBrowserAdapter.FileSelectListener {
    val folderStack: Stack<MelbeNo> = Stack<MelbeNo>()
    val aiFileList: ArrayList<AiFile> = ArrayList()
    /**
     * Read from the "eb_iaf" extra and false when that extra is absent.
     */
    var fromAiFile: Boolean = false
    private lateinit var bigTitleTV: AppCompatTextView
    private lateinit var smallTitleTV: AppCompatTextView
    private lateinit var createNewFolderIVBT: View
    private var adapter: MoveBrowserAdapter? = null
    var progressDialog: DimmedDialog? = null
    /**
     * One handler instance, shared by every job that onFileSelected starts.
     */
    val exceptionHandler = ExceptionHandler()

    override fun onFileSelected(aiDocument: AiDocument) {
        // The job runs on the main dispatcher, and its failures reach exceptionHandler.
        launch(Dispatchers.Main + exceptionHandler) { moveToExistingDocumentJob(this@MoveAiFileActivity, aiDocument) }
    }

    override fun onFolderSelected(melbeNo: MelbeNo) {
        folderStack.add(melbeNo)
        updateViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_move_ai_file
    }

    override fun onBackPressed() {
        // Back climbs one level while a subfolder is open and closes the screen once only the root
        // is left.
        if (folderStack.size > 1) {
            folderStack.pop()
            updateViews()
            return
        }
        finish()
    }

    override fun initViews() {
        val intentExtra = intent.getSerializableExtra("e_fi")
        val fileIdList = intentExtra as ArrayList<Long>
        for (fileId in fileIdList) {
            val aiFile = FileDataRepo.getInstance(this).findFileById(fileId)
            // Ids that no longer match a file are skipped.
            if (aiFile != null) {
                aiFileList.add(aiFile)
            }
        }
        if (aiFileList.isNotEmpty()) {
            FileDataRepo.getInstance(this).findFolderByPath(aiFileList[0].dirPath)
        }
        fromAiFile = getIntent().getBooleanExtra("eb_iaf", false)
        // The root is pushed last, so the stack is never empty once initViews has run.
        folderStack.add(FileDataRepo.getInstance(this).rootFolder)
        adapter = MoveBrowserAdapter(this, this)
    }

    override fun initData() {
        bigTitleTV = findViewById(R.id.bigTitleTV)
        smallTitleTV = findViewById(R.id.smallTitleTV)
        createNewFolderIVBT = findViewById(R.id.createNewFolderIVBT)
        findViewById<View>(R.id.backIVBT).setOnClickListener(ViewClickListener(this, 1))
        createNewFolderIVBT.setOnClickListener(ActivityClickListener(this, 2))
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
        // When isNew() is true only the generic prompt is shown; otherwise the folder name is the
        // title with the prompt below it.
        if (melbeNo.isNew()) {
            smallTitleTV.visibility = View.GONE
            bigTitleTV.text = getString(R.string.choose_destination_folder)
        } else {
            smallTitleTV.visibility = View.VISIBLE
            bigTitleTV.text = melbeNo.displayName
            smallTitleTV.text = getString(R.string.choose_destination_folder)
        }
        // With no resolved files there is no source document, so only the titles change and the
        // list keeps its previous rows.
        if (aiFileList.isEmpty()) {
            return
        }
        // The document that currently holds the files being moved
        val aiDocument = FileDataRepo.getInstance(this)
            .findDocumentByPath(aiFileList.first().dirPath) ?: return
        // If no document lives at that path the method has already returned, and the adapter also
        // keeps its previous rows.
        adapter?.setFolder(melbeNo, aiDocument)
    }

    /**
     * Being a coroutine context element keyed by CoroutineExceptionHandler lets it be added to a
     * dispatcher with + as in onFileSelected.
     */
    inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Only IOException is handled here; any other exception is rethrown from the handler.
            when (exception) {
                is IOException -> {
                    // The progress dialog is closed first so it is not left showing under the
                    // permission dialog.
                    if (progressDialog != null) {
                        progressDialog!!.dismissAllowingStateLoss()
                    }
                    StoragePermissionDialog.Factory.create(this@MoveAiFileActivity).show()
                }
                else -> throw exception
            }
        }
    }
}
