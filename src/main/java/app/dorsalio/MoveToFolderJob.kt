/*
 * Moves the documents selected in MoveAiDocumentActivity into the folder on top of its folder
 * stack, with a dimmed dialog showing during the repository call. On success it flags the cache
 * dirty, shows a toast and finishes. On failure it logs the error and the activity stays open.
 */
package app.dorsalio

import app.cachefile.CacheFlags
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.log.ErrorLogger
import app.util4.showToastByFlag
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity

/** Starts the document move of MoveAiDocumentActivity on the main thread. */
fun startMoveToFolder(activity: MoveAiDocumentActivity) {
    activity.launch(Dispatchers.Main) { moveToFolderJob(activity) }
}

internal suspend fun moveToFolderJob(activity: MoveAiDocumentActivity) {
    // An empty stack leaves no target folder, so the job returns before any dialog appears.
    val currentFolder = (if (activity.folderStack.isNotEmpty()) activity.folderStack.peek() else null) ?: return
    if (activity.aiDocumentList.isEmpty()) return
    if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
    activity.progressDialog?.showDialog(activity.supportFragmentManager)
    try {
        FileDataRepo.getInstance(activity).addFileToFolder(activity, currentFolder, activity.aiDocumentList)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorLogger.logError("move_document_failed", e)
        return
    } finally {
        activity.progressDialog?.dismissAllowingStateLoss()
    }
    CacheFlags.getInstance().dirty = true
    showToastByFlag(3, activity)
    activity.finish()
}
