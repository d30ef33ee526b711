package exitdialog

import android.view.View
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The camera's leave sheet shown where the exit ad may follow. Leaving calls [onResult] with
 * false (no ad was shown in the sheet itself); staying only closes the sheet.
 */
class ExitAdDialog(
    val activity: BaseActivity,
    private val onResult: (Boolean) -> Unit
) : BaseBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_exit_ad

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(600L) {
            dismiss()
            onResult(false)
        }
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(600L) {
            dismiss()
        }
    }
}
