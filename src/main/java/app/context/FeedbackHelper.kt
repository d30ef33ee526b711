package app.context

import android.app.Activity
import android.content.Intent
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity

/** Opens the feedback form. */
object FeedbackHelper {
    /**
     * Starts [FeedbackActivity] with [problemType] ("rfts", the pre-selected problem); a non-zero
     * [requestCode] starts it for a result. [source] is not used by the form; [defaultsMask] is the
     * default-argument mask some callers pass along and is ignored.
     */
    @JvmStatic
    fun openFeedback(activity: Activity, problemType: Int, requestCode: Int, source: String?, defaultsMask: Int) {
        val intent = Intent(activity, FeedbackActivity::class.java).putExtra("rfts", problemType)
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }
}
