package app.copy

import app.cachefile.CacheFlags
import ai.file.model.AiDocument
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.data.copyAiFileToAiDocument
import app.util4.showToastByFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiFileActivity

/**
 * Copies the selected files into the given document, then opens that document.
 */
class CopyToThisAiDocumentCoroutine(
    private val activity: CopyAiFileActivity,
    private val destinationDocument: AiDocument
) {

    /**
     * Shows the activity's shared progress dialog, then copies the selected files into the
     * existing document on the IO dispatcher. Once the copy is done, it dismisses the dialog,
     * marks the cache dirty, opens the document and finishes the activity.
     */
    suspend fun run() {
        if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
        activity.progressDialog!!.showDialog(activity.supportFragmentManager)

        val repo = FileDataRepo.getInstance(activity)
        // The copy runs off the calling thread, and run suspends until it completes, so no later
        // UI step starts early.
        withContext(Dispatchers.IO) {
            copyAiFileToAiDocument(activity.selectedDocuments, destinationDocument, null, activity, repo)
        }

        activity.progressDialog?.dismissAllowingStateLoss()
        CacheFlags.getInstance().dirty = true
        AiDocumentActivity.open(activity, destinationDocument.docId, false, 3)
        showToastByFlag(2, activity)
        activity.finish()
    }
}
