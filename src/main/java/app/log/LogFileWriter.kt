package app.log

import android.content.Context
import java.io.File

/**
 * Writes one line of the purchase log: always to the debug output, and to iap.log in the crash
 * directory while logging is enabled.
 */
class LogFileWriter(private val context: Context, private val content: String, unused: Any? = null) : Runnable {

    override fun run() {
        write(context, content)
    }

    companion object {
        @JvmStatic
        fun write(context: Context, content: String) {
            DebugLog.debugPrint(content)
            if (!DebugLog.isEnabled) return
            try {
                File(LogFileHelper.getCrashDirectory(context) + "/iap.log")
                    .appendText(LogFileHelper.currentTimestamp() + " " + content + "\n")
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }
}
