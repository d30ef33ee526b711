/*
 * Finishes batch editing. It looks up the document whose id came in the intent, shows a progress
 * dialog sized to its page count, builds a RestoreRecord on the main thread and sets the activity
 * result from it. It then clears the cache, dismisses the dialog and finishes the activity. If
 * anything in that step throws, a loading dialog is shown instead and the activity stays open.
 */
package app.batch.adapter

import android.content.Intent
import app.batch.dialog.BatchProgressDialog
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

suspend fun finishBatchCoroutine(activity: BatchEditAiDocumentActivity?) {
    // activity must be non-null, and the id defaults to 0 when the extra is absent.
    val longExtra = activity!!.intent.getLongExtra("el_dadi", 0)
    val findDocumentById = FileDataRepo.Companion.getInstance(activity)
        .findDocumentById(longExtra)
    // When no document matches the id, no result is set and control goes straight to clearing the
    // cache and finishing.
    if (findDocumentById != null) {
        val size = findDocumentById.aiFileList.size
        // The progress dialog is created once and reused on later calls.
        if (activity.getSecondaryDialog() == null) {
            activity.setSecondaryDialog(BatchProgressDialog())
        }
        activity.getSecondaryDialog()?.showWithPages(
            activity.supportFragmentManager,
            size
        )

        try {
            val record = withContext(Dispatchers.Main) {
                RestoreRecord(
                    activity,
                    activity,
                    activity.fileAdapter.renderer,
                    findDocumentById
                )
            }

            // A null record sets result code 234. Otherwise 235 is set along with the record's
            // docId, under the same extra key the id was read from.
            if (record == null) {
                activity.setResult(234)
            } else {
                val result = Intent()
                result.putExtra("el_dadi", record.docId)
                activity.setResult(235, result)
            }

        } catch (e: Exception) {
            // The early return skips cache clearing and finish, leaving the activity open behind
            // the loading dialog.
            activity.getSecondaryDialog()?.dismissAllowingStateLoss()
            BatchEditAiDocumentActivity.showLoadingDialogFor(
                activity
            )
            return
        }
    }
    CacheFileHelper.Companion.getInstance(activity).clearCache(activity)
    activity.getSecondaryDialog()?.dismissAllowingStateLoss()
    activity.finish()
}
