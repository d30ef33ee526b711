package feedback

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity

/**
 * Asked once on leaving the app: "Feedback" opens the feedback form (its result comes back to the
 * home screen as request 651) and reports true; "Exit" reports false, so the app closes.
 */
class ExitFeedbackDialog private constructor(
    private val activity: Activity,
    private val source: String,
    private val onResult: (Boolean) -> Unit
) : Dialog(activity) {

    private fun setup() {
        setContentView(R.layout.dialog_core_message)
        findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_exit_feedback_title)
        findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_exit_feedback_message)
        findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_exit_confirm)
            setOnClickListener {
                dismiss()
                onResult(false)
            }
        }
        findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_exit_feedback_send)
            setOnClickListener {
                dismiss()
                val intent = Intent(activity, FeedbackActivity::class.java)
                intent.putExtra("from", source)
                activity.startActivityForResult(intent, 651)
                onResult(true)
            }
        }
    }

    companion object {
        /** Set once the user chose to give feedback instead of leaving. */
        @JvmStatic
        var exitHandled = false

        @JvmStatic
        fun create(activity: Activity, source: String, onResult: (Boolean) -> Unit): ExitFeedbackDialog =
            ExitFeedbackDialog(activity, source, onResult).also { it.setup() }
    }
}
