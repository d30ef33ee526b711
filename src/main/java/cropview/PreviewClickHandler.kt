/*
 * Opens the page preview for the crop screen's document and waits for its result.
 */
package cropview

import analytics.EventLogger
import android.content.Intent
import android.view.View
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

/** Kind 0: "view all" on the crop screen shows every page of the document being made. */
class PreviewClickHandler(private val activity: CropActivity, private val kind: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        if (kind != 0) return
        EventLogger.log("crop", "crop_view_all_click")
        val intent = Intent(activity, CacheAiDocumentPhotoPreviewActivity::class.java)
        // When the crop screen has no document type, the preview is opened as a new document.
        intent.putExtra("rs_cadt", (activity.docType ?: AiDocumentType.TYPE_CREATE_NEW).code)
        // The result comes back to the crop screen under request code 101.
        activity.startActivityForResult(intent, 101)
    }
}
