/*
 * Attaches click listeners that carry a throttle interval, 600 by default. Every entry point ends
 * in the extension, which stores the interval in the view's tag and wraps the block in
 * ThrottledClickListener.
 */
package app.util4

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.R

internal val defaultTimeInterval = 600L

internal fun View.setDefaultThrottledClickListener(block: (View) -> Any?) {
    setThrottledClickListener(defaultTimeInterval, block)
}

internal fun <T : View> T.setThrottledClickListener(
    timeInterval: Long = defaultTimeInterval,
    block: (T) -> Any?
) {
    // Keeps the interval with the view itself, under tag_throttle_time_interval.
    setTag(R.id.tag_throttle_time_interval, timeInterval)
    setOnClickListener(ThrottledClickListener(this, block as Function1<View, Unit?>))
}

// The same listeners in the static form many callers use: (block, view) and (view, interval, block).
internal fun setDefaultThrottledClickListener(block: (View) -> Any?, view: View) {
    view.setThrottledClickListener(defaultTimeInterval, block)
}

internal fun setThrottledClickListener(block: (View) -> Any?, view: View) {
    view.setThrottledClickListener(defaultTimeInterval, block)
}

/**
 * Both this and the extension would compile to a static method taking View, Long and a function,
 * so this one is renamed.
 */
@JvmName("setThrottledClickListenerOn")
internal fun setThrottledClickListener(view: View, timeInterval: Long, block: (View) -> Any?) {
    view.setThrottledClickListener(timeInterval, block)
}
