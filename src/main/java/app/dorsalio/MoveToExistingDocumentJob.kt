/*
 * Moves the selected files of a MoveAiFileActivity into an existing document while a dimmed
 * progress dialog shows. Before the move, every other source document that loses all of its files
 * goes through the local sync step. Afterwards the cache is flagged dirty, the target document
 * opens and the activity finishes with RESULT_OK.
 */
package app.dorsalio

import ai.file.model.AiDocument
import android.app.Activity
import app.cachefile.CacheFlags
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.data.moveAiFileToAiDocument
import app.sync.SyncManager
import app.util4.showToastByFlag
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity

internal suspend fun moveToExistingDocumentJob(activity: MoveAiFileActivity, document: AiDocument) {
    if (activity.progressDialog == null) {
        activity.progressDialog = DimmedDialog()
    }
    activity.progressDialog?.showDialog(activity.supportFragmentManager)

    val repo = FileDataRepo.getInstance(activity)
    // Keeping the ids in a hash set makes each membership check in the filter below a lookup
    // rather than a list scan.
    val movedFileIds = activity.aiFileList.map { it.fileId }.toHashSet()

    // Source documents (other than the target) whose files are all being moved
    val sourceDocumentsToSync = activity.aiFileList
        .mapNotNull { repo.findDocumentByPath(it.dirPath) }
        .distinctBy { it.docId }
        .filter { srcDoc ->
            if (srcDoc.docId == document.docId) return@filter false
            // For example, a source document holding files 1 and 2 is kept when both are moved and
            // dropped when only file 1 is.
            srcDoc.aiFileList.all { it.fileId in movedFileIds }
        }

    if (sourceDocumentsToSync.isNotEmpty()) {
        SyncManager.processEntriesLocal(activity, sourceDocumentsToSync)
    }

    // The source documents were looked up and synced before this call, while their file lists
    // still held the moved files.
    repo.moveAiFileToAiDocument(activity, document, activity.aiFileList)
    activity.progressDialog?.dismissAllowingStateLoss()
    CacheFlags.getInstance().dirty = true
    AiDocumentActivity.start(activity, document.docId, false, 3, 4)
    activity.setResult(Activity.RESULT_OK)
    showToastByFlag(3, activity)
    activity.finish()
}
