/*
 * Puts every page back on the default crop points, then deletes any cropped image file a page
 * already has.
 */
package app.crop.detect

import app.ai.document.deleteCropPicFile
import app.editdata.CropData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class AutoSelectTask(private val activity: CropActivity) {

    suspend fun execute() {
        // Set default crop points for all pages
        for (page in activity.pages) {
            CropData.CropDataUtils.setManualCropPoints(page, CropData.defaultPoints)
            if (page.hasCropImage(activity)) {
                // Deletion runs on the IO dispatcher, and the loop waits for it before moving to
                // the next page.
                withContext(Dispatchers.IO) { page.deleteCropPicFile(activity) }
            }
        }
    }
}
