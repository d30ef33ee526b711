/*
 * Test bottom sheet for the debug screen that wires throttled handlers to its confirm and cancel
 * buttons, each given this dialog and an integer. It logs no analytics and sets no cancel listener
 * or outside-touch rule.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.click.ViewFunction
import app.details.menu.MoreMenuClickHandler
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity

class DebugActivityDialog(val activity: DebugActivity) :
    BaseBottomSheetDialog(
        activity,
        R.style.TransparentBottomDialog
    ) {
    /**
     * Fixed at 1; it is a val and is not passed in by callers.
     */
    val mode: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_test_dialog
    }

    override fun setupBeforeContent() {
        //all the analytics calls should be here
    }

    override fun setupAfterContent() {


        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            ViewFunction(
                this, 3
            )
        )
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            MoreMenuClickHandler(
                this, 2
            )
        )

    }

}
