/*
 * Shows a bottom sheet with the app name as its title and a fixed prompt message, and reports the
 * user's choice to an optional listener. Each button first dismisses the sheet and then calls
 * onCancel or onConfirm, so the listener runs after the sheet is closed. A null listener only
 * closes the sheet.
 */
package prompt

import android.app.Activity
import android.widget.TextView
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

/** A short prompt sheet with OK and cancel; [listener] hears the choice. */
class PromptDialog(activity: Activity, val listener: Listener?) : BaseBottomSheetDialog(activity) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        // Every lookup is null-safe, so a layout without one of these ids skips that view.
        findViewById<TextView>(R.id.core_dialog_title)?.setText(R.string.app_name)
        findViewById<TextView>(R.id.core_dialog_message)?.setText(R.string.core_prompt_message)
        findViewById<TextView>(R.id.core_dialog_negative)?.apply {
            setText(android.R.string.cancel)
            setOnClickListener {
                dismiss()
                listener?.onCancel()
            }
        }
        findViewById<TextView>(R.id.core_dialog_positive)?.apply {
            setText(android.R.string.ok)
            setOnClickListener {
                dismiss()
                listener?.onConfirm()
            }
        }
    }
}
