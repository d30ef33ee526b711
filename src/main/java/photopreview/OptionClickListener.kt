package photopreview

import android.view.View
import app.details.menu.AiDocumentDialog

/** The document sheet's delete item. */
class OptionClickListener(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        if (kind == 0) {
            // The camera page preview's check mark: the page shown is kept or left out.
            (target as pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity).toggleCurrentSelection()
            return
        }
        if (kind == 6) {
            // The share storage sheet's "allow": ask for the permission, then close the sheet.
            val sheet = target as app.ui.dialog.ShareDialog
            analytics.EventLogger.logEvent("permissions", "storage_dialog_allow_sharepdf")
            app.permission.MediaPermissions.requestMediaPermission(sheet.activity, sheet.mode)
            sheet.dismiss()
            return
        }
        val dialog = target as AiDocumentDialog
        dialog.callback.onDelete()
        dialog.dismiss()
    }
}
