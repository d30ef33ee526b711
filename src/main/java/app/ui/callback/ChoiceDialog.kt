/*
 * Bottom sheet with confirm, cancel and close controls. Confirm and cancel first call the matching
 * Listener method and then dismiss, while close only dismisses.
 */
package app.ui.callback

import android.app.Activity
import android.view.View
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

class ChoiceDialog(activity: Activity, val listener: Listener) :
    BaseBottomSheetDialog(activity, R.style.AppBottomSheetDialogRoundTheme) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choice
    }

    override fun setupBeforeContent() {

    }

    /**
     * Each view lookup is null-safe, so a layout without one of these ids simply leaves that
     * control without a click handler.
     */
    override fun setupAfterContent() {
        findViewById<View>(R.id.choice_positive_view)?.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }

        findViewById<View>(R.id.choice_negative_view)?.setOnClickListener {
            listener.onCancel()
            dismiss()
        }

        // Close skips the listener entirely, so neither onConfirm nor onCancel runs when the sheet
        // is shut this way.
        findViewById<View>(R.id.close_view)?.setOnClickListener {
            dismiss()
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
