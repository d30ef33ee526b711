/*
 * Asks the user to confirm deleting the selected pages of the activity's current document, then
 * passes the choice to DeleteAiFilesCoroutine. If every page is selected, the dialog's data comes
 * from the whole document; otherwise it comes from the chosen pages. The dialog's answer starts
 * the deletion on the main dispatcher.
 */
package ai.document.actions

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.clicklisteners.SyncDeleteDialog
import app.clicklisteners.uploadFileNames
import app.clicklisteners.uploadNamedFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity

class ConfirmDeleteCoroutine(
    private val activity: AiDocumentActivity,
    private val selectedFiles: ArrayList<AiFile>
) {

    suspend fun run() {
        val current = activity.currentDocument

        // Only the counts are compared, so 4 selected out of 4 pages counts as the whole document.
        val share = if (current != null && selectedFiles.size == current.aiFileList.size) {
            uploadFileNames(activity, listOf(current))
        } else {
            uploadNamedFiles(activity, selectedFiles)
        }

        // If the activity is closing, no dialog is shown and nothing gets deleted.
        if (!activity.isFinishing && !activity.isDestroyed) {
            SyncDeleteDialog.Creator.createAndShow(activity,
                share,
                activity.getString(if (selectedFiles.size > 1) R.string.delete_these_files else R.string.delete_this_file),
                object :
                    SyncDeleteDialog.ResultListener {
                    override fun onResult(deleteForever: Boolean) {
                        activity.launch(Dispatchers.Main) {
                            DeleteAiFilesCoroutine(activity, selectedFiles, deleteForever).run()
                        }
                    }

                }).show()
        }

    }
}
