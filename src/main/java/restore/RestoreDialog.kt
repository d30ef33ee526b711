package restore

import android.view.View
import app.actions.ActionHandler
import app.ellelor.CaseFunction
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Asks whether the scan that was interrupted should be recovered: yes runs the restore-file check
 * ([CaseFunction] kind 6), discard drops it ([ActionHandler] kind 2).
 */
class RestoreDialog(
    val launcher: Launcher,
    val discardListener: DiscardListener,
) : BaseBottomSheetDialog(launcher.fragmentActivity) {

    /** The page the dialog belongs to. */
    interface Launcher {
        val fragmentActivity: BaseActivity
    }

    fun interface DiscardListener {
        fun onDiscard()
    }

    override fun getLayoutId() = R.layout.dialog_restore_scan

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<View?>(R.id.btnRestoreScanYes)?.setThrottledClickListener(600L, CaseFunction(this, 6))
        findViewById<View?>(R.id.btnRestoreScanDiscard)?.setThrottledClickListener(600L, ActionHandler(this, 2))
    }
}
