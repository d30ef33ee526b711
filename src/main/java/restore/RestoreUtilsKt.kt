/*
 * Helpers for restore rows: compact cache keys for strings, an http(s) prefix test, and binding of
 * the restore button's visibility and click.
 */
package restore

import android.view.View
import androidx.appcompat.widget.AppCompatImageView

const val defaultProgress = 0

private val httpUrlRegex = Regex("https?://\\S+")

/**
 * Null or empty input gives "-". Otherwise the result is the hex hashCode plus the length, so
 * "abc" gives "17862:3".
 */
fun cacheKeyOf(value: String?): String {
    if (value.isNullOrEmpty()) return "-"
    return "${Integer.toHexString(value.hashCode())}:${value.length}"
}

fun isHttpUrl(value: String): Boolean = value.startsWith("http://") || value.startsWith("https://")

fun bindRestoreButton(actionView: AppCompatImageView, item: RestoreItem, isPremium: Boolean, enabled: Boolean, onRestoreClick: (RestoreItem) -> Unit) {
    // The button stays hidden while the item's progress is within 0..100.
    val show = isPremium && (!enabled || item.removedLocally) && item.progress !in 0..100
    if (show) {
        actionView.visibility = View.VISIBLE
        actionView.setOnClickListener { onRestoreClick(item) }
    } else {
        actionView.visibility = View.GONE
        // The click listener is cleared so that a reused view stops calling back with an earlier
        // item.
        actionView.setOnClickListener(null)
    }
}
