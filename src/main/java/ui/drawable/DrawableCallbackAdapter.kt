package ui.drawable

import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Size

/**
 * Forwards a Drawable's callbacks into its DrawablePainter. An invalidation bumps the painter's
 * invalidateCount state, which onDraw reads, so the painter redraws. It also refreshes the size
 * state from the drawable's intrinsic dimensions, using Size.Unspecified if either is negative.
 * Scheduled and cancelled frames are posted to or removed from the shared main-thread Handler.
 */
internal class DrawableCallbackAdapter(private val painter: DrawablePainter) : Drawable.Callback {
    override fun invalidateDrawable(d: Drawable) {
        painter.invalidateCount.value = painter.invalidateCount.value + 1
        val drawable = painter.drawable
        val newSize: Size = if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            Size(drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        } else {
            Size.Unspecified
        }
        painter.size.value = newSize
    }

    override fun scheduleDrawable(d: Drawable, what: Runnable, time: Long) {
        val mainThreadHandler by HandlerHolder.mainHandler
        mainThreadHandler.postAtTime(what, time)
    }

    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        val mainThreadHandler by HandlerHolder.mainHandler
        mainThreadHandler.removeCallbacks(what)
    }
}
