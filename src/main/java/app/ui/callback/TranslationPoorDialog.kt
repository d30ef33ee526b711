/*
 * Bottom sheet whose confirm and cancel buttons both just dismiss it, with the dismissal handed to
 * the TranslationPoorActivity passed as dismissListener. That activity must therefore implement
 * OnDismissListener. The message text is picked from positive.
 */
package app.ui.callback

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity

class TranslationPoorDialog(
    val activity: TranslationPoorActivity,
    val dismissListener: TranslationPoorActivity
) :
    BaseBottomSheetDialog(activity, R.style.AppBottomSheetDialogRoundTheme) {
    val positive = true
    override fun getLayoutId() = R.layout.dialog_translate_poor
    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<View>(R.id.confirm_text_view)?.run {
            setThrottledClickListener(600) {
                dismiss()
            }
        }

        findViewById<View>(R.id.cancel_text_view)?.run {
            setThrottledClickListener(600) {
                dismiss()
            }
        }

        // The activity receives the same dismissal for both buttons and cannot tell them apart
        // from this call.
        setOnDismissListener(dismissListener)

        // positive is a constant true, so the message is always keep_trans_ok.
        val l = if (positive) {
            R.string.keep_trans_ok
        } else {
            R.string.back_to_menu
        }
        findViewById<AppCompatTextView>(R.id.message_text_view)?.text = activity.getString(l)
    }
}
