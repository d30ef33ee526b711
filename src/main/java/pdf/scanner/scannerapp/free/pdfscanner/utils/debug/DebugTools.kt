package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.app.Activity
import android.util.Log

/**
 * Debug hooks called from the main and album screens. They only write to the debug log; no
 * debug screen is opened from here.
 */
object DebugTools {
    private const val TAG = "DebugTools"

    /** Called when the album has loaded its photos and no gesture guide is shown. */
    @JvmStatic
    fun showHint(activity: Activity) {
        Log.d(TAG, "hint: " + activity.javaClass.simpleName)
    }

    /** Called when the main screen resumes. */
    @JvmStatic
    fun attach(activity: Activity) {
        Log.d(TAG, "attach: " + activity.javaClass.simpleName)
    }
}
