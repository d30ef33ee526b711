package photopreview

import android.view.View
import app.crop.detect.ClickRouter
import app.details.menu.AiDocumentDialog

/** kind 1: the document sheet's move item; any other kind: the home selection bar's new-folder button. */
class ImportClickListener(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                // The camera page preview's done button: the pages left out are dropped and the
                // camera goes on as after Next (result 1232).
                (target as pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity).finishWithSelection()
            }
            1 -> {
                val dialog = target as AiDocumentDialog
                dialog.callback.onMove()
                dialog.dismiss()
            }
            // The same folder creation as the home toolbar's create-folder item.
            else -> ClickRouter(target, 8).invoke(view)
        }
    }
}
