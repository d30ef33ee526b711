/*
 * Deletes the selected pages of the activity's current document, either by removing the whole
 * document or by removing only some pages. If every page is selected, a sync entry is recorded for
 * the document, the document goes to the folder found by its dirPath, and the activity closes. A
 * partial selection records a page-level delete action, moves the pages and refreshes the adapter
 * and the view. The deleteForever flag decides which sync routine and action class run. Every path
 * sets the cache dirty flag.
 */
package ai.document.actions

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync.RecordCloudDeletePagesAction
import app.sync.RecordLocalOnlyDeletePagesContinuation
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity

class DeleteAiFilesCoroutine(
    private val activity: AiDocumentActivity,
    private val selectedFiles: ArrayList<AiFile>,
    private val deleteForever: Boolean
) {

    suspend fun run() {
        val currentDocument = activity.currentDocument
        // With no open document there is nothing to delete, but the cache is still marked dirty.
        if (currentDocument == null) {
            CacheFlags.getInstance().dirty = true
            return
        }

        // A match in count alone picks this path, so 3 of 3 pages deletes the whole document.
        if (selectedFiles.size == currentDocument.aiFileList.size) {

            if (!deleteForever) {
                SyncManager.processEntries(
                    activity, listOf(currentDocument)
                )
            } else {
                SyncManager.processEntriesLocal(
                    activity, listOf(currentDocument)
                )
            }

            var folder = FileDataRepo.getInstance(activity)
                .findFolderByPath(currentDocument.dirPath)

            // When no folder matches dirPath, the document is not moved, but the activity still
            // finishes below.
            if (folder != null)
                FileDataRepo.getInstance(activity).moveFilesToFolder(
                    activity,
                    folder,
                    arrayListOf(currentDocument),
                    deleteForever
                )

            // The activity is closed because its document has been removed, and nothing is left to
            // display.
            activity.finish()
            CacheFlags.getInstance().dirty = true
            return
        } else {
            //set the file to record sync
            if (!deleteForever) {
                SyncManager.runDeleteAction(
                    activity,
                    RecordLocalOnlyDeletePagesContinuation(
                        currentDocument,
                        selectedFiles
                    )
                )
            } else {
                SyncManager.runDeleteAction(
                    activity,
                    RecordCloudDeletePagesAction(
                        currentDocument,
                        selectedFiles
                    )
                )
            }

            // The sync action above is recorded before the pages are moved out of the document.
            FileDataRepo.getInstance(activity).moveDocumentPages(
                activity, currentDocument, selectedFiles, deleteForever, deleteForever
            )

            //set the document
            activity.adapter.setDocuments(currentDocument)

            // The loading state is cleared so that showContent can display the remaining pages.
            activity.loading = false
            activity.showContent(true)
            CacheFlags.getInstance().dirty = true
        }
    }
}
