/*
 * Reports a failed page process. While the activity isn't resumed it only sets pendingRefresh and
 * shows nothing; otherwise it shows the failure message through showLimitedToast.
 */
package app.batch.adapter

import app.util4.showLimitedToast
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

    class NetProcessErrorJob(val activity: BatchEditAiDocumentActivity) {
        fun updated() {
            // Defer the error until the screen is visible again
            if (!activity.isResumed) {
                activity.pendingRefresh = true
                return
            }

            activity.showLimitedToast(
                activity.getString(R.string.failed_to_process_this_file)
            )

        }
    }
