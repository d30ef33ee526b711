package app.copy

import android.content.Intent
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.data.copyAiDocumentCoroutine
import app.cachefile.CacheFlags
import app.util4.showToastByFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity

/**
 * Handles the "Copy to This Folder" action: copies the selected documents into the
 * folder on top of the folder stack. When that folder is the source folder, the
 * lowercased copy label is appended to the names of the copies.
 */
class CopyToThisFolderCoroutine(private val activity: CopyAiDocumentActivity) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = run()


    suspend fun run() {
        // Returns before any dialog or result is shown when the folder stack is empty or no
        // documents are selected.
        val destinationFolder = activity.folderStack.takeIf { it.isNotEmpty() }?.peek() ?: return
        if (activity.selectedDocuments.isEmpty()) return

        if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
        activity.progressDialog!!.showDialog(activity.supportFragmentManager)

        val repo = FileDataRepo.getInstance(activity)
        // The copy runs on the IO dispatcher; renaming and result handling below resume on the
        // caller's context.
        val newRows = withContext(Dispatchers.IO) {
            copyAiDocumentCoroutine(repo, destinationFolder, activity, activity.selectedDocuments)
        }

        // Copying into the source folder: append the lowercased copy label to each new name.
        val sourceFolder = activity.firstDocumentFolder
        if (sourceFolder != null && destinationFolder.folderId == sourceFolder.folderId) {
            val copyLabel = activity.getString(R.string.copy).lowercase(Locale.ROOT)
            for (row in newRows) {
                // Example: a copy named "Scan" becomes "Scan copy" when the label reads "Copy".
                repo.renameDocument(row, "${row.displayName} $copyLabel")
            }
        }

        activity.progressDialog?.dismissAllowingStateLoss()
        CacheFlags.getInstance().dirty = true

        val data = Intent()
        data.putExtra("el_afi", destinationFolder.folderId)
        // The caller receives result code 311 with the destination folder id under "el_afi".
        activity.setResult(311, data)
        showToastByFlag(2, activity)
        activity.finish()
    }
}
