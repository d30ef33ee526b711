package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.app.Activity
import android.os.SystemClock
import android.util.Log

/**
 * Marks points of the filter screen in the debug log, with the time since the last mark.
 */
object DebugTracker {
    private const val TAG = "DebugTracker"

    private var lastMark = 0L

    @JvmStatic
    fun mark(activity: Activity) {
        val now = SystemClock.elapsedRealtime()
        Log.d(TAG, activity.javaClass.simpleName + " +" + (if (lastMark == 0L) 0 else now - lastMark) + "ms")
        lastMark = now
    }
}
