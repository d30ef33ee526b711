/*
 * Refreshes the batch editor after a rotation. In SUPER_AI mode it first reruns
 * ReInitCropBitmapJob on the IO dispatcher, then resets the adapter's loaded pages, refreshes the
 * filter list's crop bitmap and dismisses the progress dialog.
 */
package app.batch.adapter

import filtertype.FilterType2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

suspend fun rotateLeftSyncCoroutine(activity: BatchEditAiDocumentActivity?) {
    val fileAdapter = activity!!.fileAdapter
    if (fileAdapter.aiMode === FilterType2.SUPER_AI) {
        withContext(Dispatchers.IO){
            ReInitCropBitmapJob(fileAdapter).run()
        }
    }
    val fileAdapter2 = activity.fileAdapter
    fileAdapter2.resetLoadedPages()
    val filterAdapter = activity.filterAdapter
    // filterAdapter and progressUpdater may be null, and each null one is skipped.
    filterAdapter?.refreshCropBitmap()
    activity.progressUpdater?.dismissAllowingStateLoss()
}
