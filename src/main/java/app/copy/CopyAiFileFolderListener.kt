/*
 * Creates a new document, with the name the user typed, inside the given folder from the
 * activity's selected files, and then opens it. The work runs in a coroutine on the main
 * dispatcher with the activity's exception handler. A dimmed progress dialog is shown first and
 * dismissed once the repository call returns.
 */
package app.copy

import app.cachefile.CacheFlags
import ai.file.model.MelbeNo
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.sync12.NameInputDialog
import app.util4.showToastByFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiFileActivity

/**
 * Listener fired when the user names a new document in the copy-file flow.
 * Creates that document inside the target folder from the selected files and opens it.
 */
class CopyAiFileFolderListener(
    private val activity: CopyAiFileActivity,
    private val folder: MelbeNo
) : NameInputDialog.NameConfirmListener {

    override fun onNameConfirmed(name: String) {
        activity.launch(Dispatchers.Main + activity.exceptionHandler) {
            // The dialog is created only when absent, so later confirmations reuse the same
            // instance.
            if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
            activity.progressDialog!!.showDialog(activity.supportFragmentManager)

            val repo = FileDataRepo.getInstance(activity)
            val destinationDocument = repo.addFilesToFolder(
                activity,
                folder,
                activity.selectedDocuments,
                name
            )
            activity.progressDialog?.dismissAllowingStateLoss()

            // The cache is flagged dirty after the new document has been written.
            CacheFlags.getInstance().dirty = true
            AiDocumentActivity.open(activity, destinationDocument.docId, false, 3)
            showToastByFlag(2, activity)
            activity.finish()
        }
    }
}
