/*
 * Suspends while the activity loads its PDF file, adding nothing else.
 */
package activity.tasks

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

suspend fun importShareCoroutine(activity: MainActivity) {
    activity.loadPDFFile()
}
