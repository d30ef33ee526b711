/*
 * Creates a raw image file on Dispatchers.IO for each crop page that lacks one. Any exception
 * stops the loop and is logged under the tag "cascrp".
 */
package app.crop.detect

import app.ai.document.createRawFile
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class CreateRawPicJob(private val activity: CropActivity) {

    suspend fun run() {
        runCatching {
            // The loop walks a copy, so changes to activity.pages during the suspended IO calls
            // cannot disturb it.
            val files = ArrayList(activity.pages)
            for (file in files) {
                // Pages removed from activity.pages since the copy are skipped.
                if (activity.pages.contains(file) && !file.hasRawImage(activity)) {
                    withContext(Dispatchers.IO) {
                        file.createRawFile(activity)
                    }
                }
            }
        }.onFailure { ErrorLogger.logError("cascrp", it) }
    }

}
