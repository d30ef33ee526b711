/*
 * Marks the batch document as changed, cancels registered network tasks and clears cached
 * thumbnails. It then rotates each page through rotateAiDocumentExif on the caller's dispatcher
 * and hands off to rotateLeftSyncCoroutine on the main thread to refresh the views.
 */
package app.batch.adapter

import app.mivora.NetTaskRegistry
import app.ai.document.rotateAiDocumentExif
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

suspend fun rotateLeftCoroutine(activity: BatchEditAiDocumentActivity?) {
    activity!!.hasChanges = true

    val fileAdapter = activity.fileAdapter
    fileAdapter.hasPendingUpdate = true
    NetTaskRegistry.cancelAll()
    val fileAdapter2 = activity.fileAdapter
    fileAdapter2.thumbnails.clear()

    val document = activity.currentDocument
    // A null document or file list skips the rotation but still runs the refresh below.
    if (document != null) {
        val aiFileList = document.aiFileList
        if (aiFileList != null) {
            for (aiFile in aiFileList) {
                rotateAiDocumentExif(aiFile, activity, resetEditor = false, rotateOnly = true)
            }
        }
    }
    withContext(Dispatchers.Main) {
        rotateLeftSyncCoroutine(
            activity
        )
    }
}
