/*
 * Creates a new named document in the given folder from the selected files. If the parent check
 * moved the source document, nothing more is done to the sources. Otherwise each file's source
 * document is passed to moveDocumentPagesDefault. Then the new document opens.
 */
package app.dorsalio

import ai.file.model.MelbeNo
import android.app.Activity
import app.cachefile.CacheFlags
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.util4.showToastByFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity

internal suspend fun moveToNewAiDocumentJob(activity: MoveAiFileActivity, name: String, folder: MelbeNo) {
    if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
    activity.progressDialog?.showDialog(activity.supportFragmentManager)
    val document = FileDataRepo.getInstance(activity).addFilesToFolder(activity, folder, activity.aiFileList, name)
    // The check runs on the IO dispatcher. True means it already moved the source document into
    // its parent folder, so the per-file loop below is skipped.
    val parentDeleted = withContext(Dispatchers.IO) { parentDeleteCheckJob(activity) }
    if (!parentDeleted) {
        for (aiFile in activity.aiFileList) {
            // A file whose dirPath matches no document is skipped.
            val elleLor = FileDataRepo.getInstance(activity).findDocumentByPath(aiFile.dirPath)
            if (elleLor != null) FileDataRepo.getInstance(activity).moveDocumentPagesDefault(activity, elleLor, arrayListOf(aiFile))
        }
    }
    activity.progressDialog?.dismissAllowingStateLoss()
    CacheFlags.getInstance().dirty = true
    AiDocumentActivity.start(activity, document.docId, false, 3, 4)
    activity.setResult(Activity.RESULT_OK)
    showToastByFlag(3, activity)
    activity.finish()
}
