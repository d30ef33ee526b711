/*
 * Adapts an Android Drawable to a Compose Painter. Two state holders drive recomposition: size
 * starts from the drawable's intrinsic dimensions and is refreshed by the callback adapter, and
 * invalidateCount is read in onDraw so each drawable invalidation triggers a redraw. onRemembered
 * attaches the callback, shows the drawable and starts animation. onForgotten and onAbandoned undo
 * these steps. Alpha, color filter and layout direction are pushed straight into the drawable.
 */
package ui.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

internal class DrawablePainter(val drawable: Drawable) : Painter(), RememberObserver {
    /**
     * Only its changes matter: DrawableCallbackAdapter increments it and onDraw reads it.
     */
    val invalidateCount: MutableState<Int> = mutableStateOf(0)
    val size: MutableState<Size> = run {
        val d = drawable
        // A negative intrinsic dimension means the drawable has no fixed size, so the painter
        // reports Size.Unspecified.
        val latentMooner = if (d.intrinsicWidth < 0 || d.intrinsicHeight < 0) {
            Size.Unspecified
        } else Size(d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        mutableStateOf(latentMooner)
    }

    /**
     * The adapter is created on the first onRemembered and the same instance is reattached on
     * later ones.
     */
    private val callback: Lazy<DrawableCallbackAdapter> =
        lazy { DrawableCallbackAdapter(this) }

    init {
        val d = drawable
        if (d.intrinsicWidth >= 0 && d.intrinsicHeight >= 0) {
            // Sets initial bounds to the intrinsic size. onDraw overwrites them with the draw area
            // on every draw.
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        }
    }

    override fun onAbandoned() {
        onForgotten()
    }

    override fun onForgotten() {
        if (drawable is Animatable) (drawable as Animatable).stop()
        drawable.setVisible(false, false)
        drawable.callback = null
    }

    override fun onRemembered() {
        // The callback is attached before setVisible and start, so the first invalidations and
        // frame schedules already reach the painter.
        drawable.callback = callback.value
        drawable.setVisible(true, true)
        if (drawable is Animatable) (drawable as Animatable).start()
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // Maps 0..1 onto 0..255 with rounding. For example, 0.5 becomes 127.5, which rounds to
        // 128, and out-of-range input is clamped.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        // Returns the drawable's own answer, so Compose is told whether the direction was applied.
        return drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> android.util.LayoutDirection.LTR
                LayoutDirection.Rtl -> android.util.LayoutDirection.RTL
            },
        )
    }

    override val intrinsicSize: Size
        get() = size.value

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            invalidateCount.value // Read the invalidation count so that this method is invalidated when it changes
            // Bounds follow the current draw area rounded to whole pixels, for example 100.6 by
            // 49.4 becomes 101 by 49.
            drawable.setBounds(0, 0, this.size.width.roundToInt(), this.size.height.roundToInt())
            canvas.withSave {
                drawable.draw(canvas.nativeCanvas)
            }
        }
    }
}
