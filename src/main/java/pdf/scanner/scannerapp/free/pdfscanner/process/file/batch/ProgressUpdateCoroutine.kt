/*
 * A suspending callable that forwards one page-progress update to the activity's loading dialog,
 * if one is shown.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file.batch

class ProgressUpdateCoroutine(
    val activity: BatchEditAiDocumentActivity,
    val progress: Int,
    val total: Int
) {
     operator suspend fun invoke() {
        activity.progressFragment?.setPageProgress(progress, total)
    }
}
