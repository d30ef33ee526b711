package migration

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import app.permission.MediaPermissions
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Asks for storage access to move the documents of older versions. "Allow" opens the app's
 * settings (request 236) and runs [onAllow]; "later" hands the chain on through [dismissListener].
 */
class LegacyDataDialog(
    private val activity: Activity,
    private val onAllow: () -> Unit,
    private val dismissListener: MainActivity.DialogDismissListener
) : Dialog(activity) {

    fun setup() {
        setContentView(R.layout.dialog_core_message)
        setCancelable(false)
        findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_legacy_title)
        findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_legacy_message)
        findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_later)
            setOnClickListener {
                dismiss()
                dismissListener.onResult()
            }
        }
        findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_allow)
            setOnClickListener {
                dismiss()
                onAllow()
                MediaPermissions.openAppSettings(activity, 236)
            }
        }
    }
}
