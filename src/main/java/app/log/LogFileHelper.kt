package app.log

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.util.Calendar

/**
 * A utility class for managing log files.
 */
public object LogFileHelper {
    /**
     * Returns the current time as year-month-day hour:minute:second, without zero padding.
     */
    public fun currentTimestamp(): String {
        val calendar = Calendar.getInstance()
        // Fields are not padded, so a time of 09:05:07 appears as 9:5:7.
        return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)} ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}:${calendar.get(Calendar.SECOND)}"
    }

    /**
     * Creates the crash log file if it is missing, and replaces it with an empty one
     * once it is larger than 5000 KB.
     */
    public fun trimLogFile(context: Context) {
        val file = File(getCrashDirectory(context) + "/crash.log")

        if (file.exists()) {
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
                // available() serves as the file size here. Integer division means 5,121,023 bytes
                // gives 5000 and is kept, while 5,121,024 bytes gives 5001 and is cleared.
                val size = fis.available()
                val kbytes = size / 1024

                if (kbytes > 5000) {
                    // Deleting and recreating discards every earlier line rather than keeping the
                    // newest ones.
                    file.delete()
                    file.createNewFile()
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            } finally {
                fis?.close()
            }
        } else {
            file.createNewFile()
        }
    }

    /**
     * Returns the path to the crash log directory.
     * Creates the directory if it doesn't already exist.
     */
    public fun getCrashDirectory(context: Context): String {
        // The directory sits under the app cache dir, which the system may clear.
        val file = File(context.applicationContext.cacheDir.absolutePath + "/crash/")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }
}
