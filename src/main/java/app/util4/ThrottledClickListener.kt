package app.util4

import android.view.View
import kotlin.math.abs
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Throttles clicks: the callback runs only once the interval stored on the view has passed since
 * the last accepted click.
 */
class ThrottledClickListener(
    private val target: View,
    private val callback: Function1<View, Unit?>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        val viewObj = target
        // With no stored timestamp the last click counts as 0, so the first click passes.
        val lastAccepted = if (viewObj.getTag(R.id.tag_throttle_last_click) != null) viewObj.getTag(R.id.tag_throttle_last_click) as Long else 0L
        // abs keeps the gap positive when the wall clock is set back, e.g. now 500 ms
        // before lastAccepted gives 500.
        val elapsed = abs(now - lastAccepted)
        // With no stored interval the threshold is -1, so every click passes.
        val interval = if (viewObj.getTag(R.id.tag_throttle_time_interval) != null) viewObj.getTag(R.id.tag_throttle_time_interval) as Long else -1L

        if (elapsed >= interval) {
            viewObj.setTag(R.id.tag_throttle_last_click, now)
            callback.invoke(viewObj)
        }
    }
}
