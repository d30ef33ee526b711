/*
 * Shows a bottom sheet whose ok and later buttons both just dismiss it. It also shows a line
 * formatted with the app name. The optional dismiss listener therefore cannot tell which button
 * closed the sheet, and it also runs for any other dismissal.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class FeedbackDialog(
    private val activity: Activity,
    private val dismissListener: DialogInterface.OnDismissListener?
) : BaseBottomSheetDialog(activity, R.style.Theme_Widget_BottomSheetDialog150) {

    override fun getLayoutId(): Int = 2131558806

    override fun setupBeforeContent() {}

    /**
     * Each view lookup is null-safe, so a layout missing one of these ids simply skips that step.
     */
    override fun setupAfterContent() {
        findViewById<View>(R.id.iv_ok)?.let { view ->
            view.setThrottledClickListener { dismiss() }
        }

        findViewById<View>(R.id.iv_later)?.let { view ->
            view.setThrottledClickListener { dismiss() }
        }

        // Set dismiss listener if provided
        dismissListener?.let {
            // The feedback screen closes when it fires; it fires the same way for either button.
            setOnDismissListener(it)
        }
        // txt_is_wrong takes the app name as its format argument.
        findViewById<AppCompatTextView>(R.id.tv_wrong)?.apply {
            text = activity.getString(R.string.txt_is_wrong,activity.getString(R.string.app_name))
        }
    }

}
