/*
 * Bottom sheet whose two buttons both just dismiss it. The result reaches the caller only through
 * the OnDismissListener passed in. Title and message are set from string resources after the
 * content is built, replacing whatever text the layout defines.
 */
package app.ui.callback

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ads2.BaseStatusBarActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class DismissDialog(
    activity: BaseStatusBarActivity,
    val dismissListener: DialogInterface.OnDismissListener
) : BaseBottomSheetDialog(activity, R.style.AppBottomSheetDialogRoundTheme) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_dismiss_preview
    }

    override fun setupBeforeContent() {

    }

    override fun setupAfterContent() {
        findViewById<View>(R.id.confirm_text_view)?.run {
            // Both buttons use the same throttled listener with a value of 600 and do the same
            // thing, so the choice itself is not recorded anywhere.
            setThrottledClickListener(600) {
                dismiss()
            }
        }

        findViewById<View>(R.id.cancel_text_view)?.run {
            setThrottledClickListener(600) {
                dismiss()
            }
        }

        // A dialog's dismiss listener fires on any dismissal, including either button, so the
        // receiver gets no indication of which one was pressed.
        setOnDismissListener(dismissListener)

        findViewById<AppCompatTextView>(R.id.title_text_view)?.text =
            context.getString(R.string.my_account_logout_title)
        findViewById<AppCompatTextView>(R.id.message_text_view)?.text =
            context.getString(R.string.exit2)
    }
}
