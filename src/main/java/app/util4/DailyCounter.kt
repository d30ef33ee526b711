/*
 * Reads a stored "time-count" setting and returns the count only while the stored millisecond time
 * falls on today's calendar date, and 0 otherwise.
 */
package app.util4

import app.data.AppSettings
import app.log.ErrorLogger
import android.content.Context
import java.util.Calendar

object DailyCounter {

    @JvmStatic
    fun getTodayCount(fm: Context): Int {
        var start = 0
        val temp = AppSettings.FACTORY.getInstance(fm).ssAct
        try {
            if (temp.contains("-")) {
                val arr = temp.split("-")
                val current = System.currentTimeMillis()
                val prefTime = arr[0].toLong()
                val currentTime = Calendar.getInstance()
                currentTime.timeInMillis = current
                val prefsDate = Calendar.getInstance()
                prefsDate.timeInMillis = prefTime
                // Same-day test in the default time zone; a stored "T-5" whose T is earlier today
                // gives 5, while a T from yesterday gives 0.
                val istoday = (currentTime.get(Calendar.DAY_OF_YEAR) == prefsDate.get(Calendar.DAY_OF_YEAR) && currentTime.get(Calendar.MONTH) == prefsDate.get(Calendar.MONTH) && currentTime.get(Calendar.YEAR) == prefsDate.get(Calendar.YEAR))
                if (istoday)
                    start = arr[1].toInt()
            }
        } catch (e: Exception) {
            // A non-numeric part or a missing count lands here, so the result stays 0.
            ErrorLogger.logError("gsftins", e)
        }
        return start
    }
}
