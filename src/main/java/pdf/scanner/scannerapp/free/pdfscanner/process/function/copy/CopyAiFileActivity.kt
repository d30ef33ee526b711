/*
 * Lets the user browse folders and choose a document as the target for a set of files. File ids
 * from the intent's "e_fi" extra are resolved in initViews, and the root folder starts the stack
 * that back pops and folder selection pushes. refreshView gives the adapter the current folder
 * together with the document found at the first file's dirPath. Choosing a document runs
 * CopyToThisAiDocumentCoroutine with it on the main dispatcher, and ExceptionHandler turns an
 * IOException into a storage dialog.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.copy

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.copy.CopyToThisAiDocumentCoroutine
import app.data.FileDataRepo
import dialogs.BackClickListener
import app.clicklisteners.DialogActionClickListener
import app.clicklisteners.DimmedDialog
import app.clicklisteners.StoragePermissionDialog
import java.io.IOException
import java.util.Stack
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveBrowserAdapter

class CopyAiFileActivity : BaseStatusBarActivity(), MoveBrowserAdapter.FileSelectListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * The root folder stays at the bottom: onBackPressed pops only while more than one folder is
     * present and closes the screen otherwise.
     */
    val folderStack = Stack<MelbeNo>()
    /**
     * Holds AiFile entries resolved from the intent ids; ids with no matching file are dropped.
     */
    val selectedDocuments = ArrayList<AiFile>()
    private lateinit var bigTitleTV: AppCompatTextView
    private lateinit var smallTitleTV: AppCompatTextView
    private lateinit var createNewFolderIVBT: View
    private var copyAdapter: MoveBrowserAdapter? = null

    /**
     * Dismissed by ExceptionHandler when the copy fails with an IOException.
     */
    var progressDialog: DimmedDialog? = null
    val exceptionHandler: ExceptionHandler = ExceptionHandler()

    override fun getLayoutId(): Int {
        return R.layout.copy_move_document_activity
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
        // Unchecked cast: the extra must be an ArrayList<Long> stored under "e_fi".
        val documentIds = intent.getSerializableExtra("e_fi") as ArrayList<Long>
        for (documentId in documentIds) {
            val file = FileDataRepo.getInstance(this).findFileById(documentId)
            if (file != null) {
                selectedDocuments.add(file)
            }
        }
        if (selectedDocuments.isNotEmpty()) {
            FileDataRepo.getInstance(this).findFolderByPath(selectedDocuments[0].dirPath)
        }
        folderStack.add(FileDataRepo.getInstance(this).rootFolder)
        copyAdapter = MoveBrowserAdapter(this, this)
    }

    override fun initData() {
        bigTitleTV = findViewById(R.id.big_title_text)
        smallTitleTV = findViewById(R.id.small_title_text)
        createNewFolderIVBT = findViewById(R.id.create_new_folder_button)
        val backButton = findViewById<View>(R.id.back_view)
        val backClickListener = BackClickListener(this, 1)
        backButton.setOnClickListener(backClickListener)
        createNewFolderIVBT.setOnClickListener(
            DialogActionClickListener(
                this,
                2
            )
        )
        val recyclerView = findViewById<RecyclerView>(R.id.list_view)
        recyclerView.adapter = copyAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        refreshView()
    }

    private fun refreshView() {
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
            // The adapter gets the document found at the first selected file's dirPath; with no
            // files or no such document, the list keeps its previous contents.
            if (selectedDocuments.isNotEmpty()) {
                val aiDocument = FileDataRepo.getInstance(this)
                    .findDocumentByPath(selectedDocuments.first().dirPath)
                if (aiDocument != null && copyAdapter != null) {
                    copyAdapter!!.setFolder(folder, aiDocument)
                }
            }
        }
    }

    /**
     * Launches in the activity's own coroutine scope on the main dispatcher, with exceptionHandler
     * in the context so failures from the copy reach it.
     */
    override fun onFileSelected(aiDocument: AiDocument) {
        launch(
            Dispatchers.Main + exceptionHandler,
            block = { CopyToThisAiDocumentCoroutine(this@CopyAiFileActivity, aiDocument).run() }
        )
    }

    /**
     * Opens the chosen folder by pushing it; back pops it again.
     */
    override fun onFolderSelected(melbeNo: MelbeNo) {
        folderStack.add(melbeNo)
        refreshView()
    }

    inner class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        /**
         * An IOException dismisses any progress dialog and shows StoragePermissionDialog; every
         * other exception is thrown again.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            when (exception) {
                is IOException -> {
                    progressDialog?.dismissAllowingStateLoss()
                    StoragePermissionDialog.Factory.create(this@CopyAiFileActivity).show()
                }

                else -> {
                    throw exception
                }
            }
        }
    }
}
