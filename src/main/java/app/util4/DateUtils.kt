/*
 * Formats zero-padded date strings in the default time zone: today as month_day_year, and a
 * millisecond time as month/day within the current year, or year/month/day otherwise. The object
 * forwards to the top-level functions so Java callers can reach them as static methods.
 */
package app.util4

import java.util.Calendar

fun getTodayDateString(): String {
    val calnow = Calendar.getInstance()
    // Calendar.MONTH counts from 0, so the raw month 2 becomes 3 and is padded to "03".
    val mo = calnow.get(Calendar.MONTH) + 1
    val da = calnow.get(Calendar.DAY_OF_MONTH)
    return ( if (mo < 10 ) "0$mo" else "$mo") + "_" + (if (da < 10 ) "0$da" else "$da" ) +
            "_" + calnow.get(Calendar.YEAR)
}

fun getDateLabel(date: Long): String {
    val calnow = Calendar.getInstance()
    val caltime = Calendar.getInstance()
    caltime.timeInMillis = date
    // The year is dropped only when it matches the current year, so a time from another year reads
    // as year/month/day.
    return if (calnow.get(Calendar.YEAR) == caltime.get(Calendar.YEAR)) {
        val mo = caltime.get(Calendar.MONTH) + 1
        val da = caltime.get(Calendar.DAY_OF_MONTH)
        ( if (mo < 10 ) "0$mo" else "$mo") + "/" +
                if (da < 10 ) "0$da" else "$da"
    } else {
        val mo = caltime.get(Calendar.MONTH) + 1
        val da = caltime.get(Calendar.DAY_OF_MONTH)
        caltime.get(Calendar.YEAR).toString() + "/" +
                (if (mo < 10 ) "0$mo" else "$mo") + "/" +
                (if (da < 10 ) "0$da" else "$da" )
    }
}

/** The date helpers above under the object name most callers use. */
object DateUtils {
    @JvmStatic
    fun getTodayDateString(): String = app.util4.getTodayDateString()

    @JvmStatic
    fun getDateLabel(date: Long): String = app.util4.getDateLabel(date)
}
