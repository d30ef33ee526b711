/*
 * Routes one click by kind: 0 opens app settings from the camera preview, 2 cancels the storage
 * settings sheet, and any other kind sorts through AiDocumentDialog. target must have the type its
 * kind expects, or the cast throws.
 */
package photopreview

import android.view.View
import app.details.menu.AiDocumentDialog

/** The document sheet's sort item. */
class SettingsClickListener(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        if (kind == 0) {
            // The camera page preview's settings button opens the app settings.
            val activity = target as pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity
            analytics.EventLogger.logEvent("camera", "camera_imgview_setting")
            activity.startActivity(android.content.Intent(activity, pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity::class.java))
            return
        }
        if (kind == 2) {
            // The storage settings sheet's cancel button.
            val sheet = target as app.ui.dialog.StorageSetDialog
            analytics.EventLogger.logEvent("permissions", "storage_set_cancel")
            // The sheet is dismissed before the listener hears the cancel. With no listener, the
            // sheet is only dismissed.
            sheet.dismiss()
            sheet.listener?.onCancel()
            return
        }
        val dialog = target as AiDocumentDialog
        dialog.callback.onSort()
        dialog.dismiss()
    }
}
