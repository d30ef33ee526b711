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
    // The interval is kept in a view tag. The listener itself only receives this view and block.
    setTag(R.id.tag_throttle_time_interval, timeInterval)
    setOnClickListener(ThrottledClickListener(this, block as Function1<View, Unit?>))
}
