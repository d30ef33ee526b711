/*
 * Creates a folder under the given folder when a name is confirmed. On success it pushes that
 * folder onto the activity's folder stack, refreshes the views and marks the cache dirty.
 */
package app.dorsalio

import ai.file.model.MelbeNo
import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync12.NewNameInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity

class FolderNameListener(private val activity: MoveAiDocumentActivity, private val folder: MelbeNo) : NewNameInputDialog.NameConfirmListener {
    override fun onNameConfirmed(name: String) {
        activity.launch(Dispatchers.Main) { createFolderJob(activity, name, folder) }
    }

    private suspend fun createFolderJob(activity: MoveAiDocumentActivity, name: String, folder: MelbeNo) {
        val newFolder = FileDataRepo.getInstance(activity).importFile(activity, name, folder)
        // A folderId of zero or below counts as a failed creation, so the stack, the views and the
        // cache flag stay unchanged.
        if (newFolder.folderId > 0) {
            // Pushing the folder makes it the current one, which is the folder moveToFolderJob
            // peeks as its move target.
            activity.folderStack.add(newFolder)
            activity.updateViews()
            CacheFlags.getInstance().dirty = true
        }
    }
}
