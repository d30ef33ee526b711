/*
 * Prints a throwable, passes it to the debug printer and records it with Crashlytics. When an
 * application is set and logging is enabled, it also appends the throwable to the crash log file.
 * The file write runs in a coroutine on the IO dispatcher, so it can finish after logError
 * returns.
 */
package app.log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.app.Application

public object ErrorLogger {
    var application: Application? = null
    /**
     * Forwards to logError unchanged.
     */
    public fun log(tag: String, error: Throwable) = logError(tag, error)

    /** Same as [logError]. */
    public fun error(tag: String, error: Throwable) = logError(tag, error)

    public fun logError(tag:String,error:Throwable) {
        error.printStackTrace()
        // Only the label passed to debugPrint depends on the throwable's kind.
        when (error){
            is Error -> {
                DebugLog.debugPrint("Error : $tag $error")
            }
            is Exception -> {
                DebugLog.debugPrint("Exception : $tag $error")
            }
            else -> {
                DebugLog.debugPrint("Throwable : $tag $error")
            }
        }

        application?.let {
            val content = "$tag $error"
            var fos: FileOutputStream? = null
            GlobalScope.launch(Dispatchers.IO) {
                // The crash log file is only written while logging is enabled.
                if (!DebugLog.isEnabled) return@launch
                try {
                    try {
                        // Trimming creates the file when it is missing, so the exists check below
                        // normally passes. A trim failure is printed, and the append is still
                        // tried.
                        LogFileHelper.trimLogFile(it)
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                    val file = File(LogFileHelper.getCrashDirectory(it) + "/crash.log")
                    if (file.exists()) {
                        // The file is opened in append mode, so each entry becomes a timestamped
                        // line at the end of the file.
                        fos = FileOutputStream(file, true)
                        fos?.write(("${LogFileHelper.currentTimestamp()} $content\n").toByteArray())
                        fos?.flush()
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                } finally {
                    if (fos != null) fos!!.close()
                }
            }
            FirebaseCrashlytics.getInstance().recordException(error)
        }?: run {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
    }
}
