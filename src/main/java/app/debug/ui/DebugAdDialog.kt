/*
 * Shows a cancelable bottom-sheet debug alert and hands its bottom area to an AskPopupView. The
 * callbacks it passes do nothing on confirm or cancel.
 */
package app.debug.ui

import android.widget.RelativeLayout
import app.dialog.AskPopupView
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity

class DebugAdDialog(val activity: DebugActivity) : BaseBottomSheetDialog(activity, R.style.BaseBottomSheetDialog) {

    override fun getLayoutId() = R.layout.dialog_splash_ad_debug_alert

    override fun setupBeforeContent() {

    }

    override fun setupAfterContent() {
        setCancelable(true)
        // If the layout lacks rlBottomAlert, findViewById yields null and no popup is attached.
        findViewById<RelativeLayout>(R.id.rlBottomAlert)?.let {
            AskPopupView(activity, it, DebugAdCallbacks())
        }
    }

    class DebugAdCallbacks : AskPopupView.AskListener {
        override fun onConfirm() {}

        override fun onCancel2() {}
    }
}
