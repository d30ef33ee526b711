/*
 * Prepares and shows a delete confirmation for one file, then hands the user's answer to the
 * activity's delete routine on the main thread.
 */
package ai.document.actions

import app.clicklisteners.uploadFileNames
import app.clicklisteners.uploadNamedFiles
import app.clicklisteners.SyncDeleteDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.file.model.AiDocument
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity

class ClickDeleteCoroutine(
    private val activity: AiFileListActivity,
    private val fileItem: AiFile
) {

    class DeleteConfirmCallback(private val activity: AiFileListActivity) :
        SyncDeleteDialog.ResultListener {
        /**
         * Both true and false results go on to deleteAiFile on the main thread.
         */
        override fun onResult(result: Boolean) {
            activity.launch(Dispatchers.Main) { activity.deleteAiFile(result) }
        }
    }

    suspend fun run() {
        val isLastSearchDialogVisible: Boolean
        val aiDocument: AiDocument? = activity.document
        // With more than one file, or with no document loaded, the dialog flag comes from the
        // single file. When this is the document's only file, it comes from the whole document
        // instead.
        if (activity.fileList.size > 1 || aiDocument == null) {
            isLastSearchDialogVisible =
                uploadNamedFiles(activity, listOf(fileItem))
        } else {
            isLastSearchDialogVisible = uploadFileNames(
                activity,
                listOf(aiDocument)
            )
        }
        // The dialog is shown only while the activity is neither finishing nor destroyed, so a
        // coroutine resuming after the screen closes shows nothing.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            SyncDeleteDialog.Creator.createAndShow(
                activity, isLastSearchDialogVisible,
                activity.getString(R.string.delete_catalog_title), DeleteConfirmCallback(activity)
            ).show()
        }
        return
    }
}
