/*
 * Storage-settings sheet for saving, created directly by callers because it has no factory. Setup
 * logs its display and binds throttled confirm and cancel handlers that each receive this dialog
 * and an integer.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.app.Activity
import android.view.View
import app.ellelor.CaseFunction
import app.http.plugins.PluginClickHandler
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class SaveSettingsDialog(
    val activity: Activity,
    val mode: Int
) : BaseBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.layout_dialog_save_document_settings

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_set_show_save")
    }

    override fun setupAfterContent() {

        // 🔥 Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            PluginClickHandler(
                this, 3
            ),
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            CaseFunction(
                this, 5
            ),
        )

        // Outside taps cannot close it; no cancel listener is attached either.
        setCanceledOnTouchOutside(false)
    }


}
