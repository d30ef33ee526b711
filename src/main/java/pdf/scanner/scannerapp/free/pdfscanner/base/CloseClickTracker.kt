package pdf.scanner.scannerapp.free.pdfscanner.base

import android.content.Context
import app.upgrade.UpgradeDialog
import premium.upgrade.ConfigManager

/**
 * Registered by PDFApplication for the update sheet's buttons: reports a close to the sheet
 * factory's event listener; [activity] is the app context for the settings the buttons write.
 */
class CloseClickTracker(val activity: Context) {
    fun logCloseClick(dialog: UpgradeDialog) {
        ConfigManager.getInstance().options.dialogFactory?.getEventListener()?.onEvent(dialog)
    }
}
