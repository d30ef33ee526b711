/*
 * Formats a millisecond timestamp as yyyy/MM/dd, giving an empty string for zero or negative
 * input.
 */
package restore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object DateFormatter {

	fun formatDate(filesUpdatedAt: Long): String {
		if (filesUpdatedAt <= 0) return ""
		val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT)
		return formatter.format(Date(filesUpdatedAt)) ?: ""
	}
}
