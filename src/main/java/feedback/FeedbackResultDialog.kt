/*
 * Shows a one-button thank-you on the shared message layout; setup must run before show. Because
 * onDone is tied to the dismiss listener, it runs on OK and also on any other dismissal, such as
 * back, not just on the button.
 */
package feedback

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Thanks the user after the exit feedback form; [onDone] runs when it closes. */
class FeedbackResultDialog(activity: Activity, private val onDone: () -> Unit) : Dialog(activity) {

    fun setup() {
        setContentView(R.layout.dialog_core_message)
        findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_feedback_result_title)
        findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_feedback_result_message)
        findViewById<View>(R.id.core_dialog_negative).visibility = View.GONE
        findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_ok)
            setOnClickListener { dismiss() }
        }
        setOnDismissListener { onDone() }
    }
}
