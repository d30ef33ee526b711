/*
 * Storage-settings prompt for importing. It logs its display, then picks its message text by
 * Android version. It binds throttled confirm and cancel handlers that each receive this dialog
 * and an integer, and sends back or swipe cancellation to StorageSetCancelListener. The optional
 * callback interface is held on the listener property.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.app.Activity
import android.os.Build
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.details.menu.SheetLambda
import photopreview.SettingsClickListener
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class StorageSetDialog(
    val activity: Activity,
    val mode: Int,
    val listener: StorageSettingsListener?
) : BaseBottomSheetDialog(activity) {

    /**
     * Two-callback contract held on listener; no code in this class calls it directly.
     */
    interface StorageSettingsListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int = R.layout.layout_storage_settings_dialog

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_set_show_import")
    }

    override fun setupAfterContent() {

        // ✅ Dynamic message
        findViewById<AppCompatTextView>(R.id.txtMessage)?.apply {
            // Below API 33 the broad storage-permission text is shown; from 33 on, the
            // media-permission text, since Android 13 split storage reads into per-media
            // permissions.
            text = if (Build.VERSION.SDK_INT < 33) {
                DebugPrefs.getInstance(activity)
                activity.getString(R.string.storage_permission_dialog_message)
            } else {
                activity.getString(R.string.media_permission_dialog_message)
            }
        }

        // ✅ Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            SheetLambda(
                this,
                3
            ),
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            SettingsClickListener(
                this,
                2
            ),
        )

        // 🔥 Dismiss (back press / swipe down)
        setOnCancelListener(StorageSetCancelListener(this))

        // Outside taps do not close the sheet.
        setCanceledOnTouchOutside(false)
    }
}
