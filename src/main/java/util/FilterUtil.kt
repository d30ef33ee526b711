package util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import app.language.AppPreferences
import document.ActionType

/** Draws [drawable] in place of the span's character, mirrored in right-to-left text. */
class IconSpan(private val drawable: Drawable, private val rtl: Boolean) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        drawable.bounds.width()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        val dy = bottom - drawable.bounds.height()
        canvas.translate(x, dy.toFloat())
        if (rtl) {
            canvas.scale(-1f, 1f, drawable.bounds.exactCenterX(), drawable.bounds.exactCenterY())
        }
        drawable.draw(canvas)
        canvas.restore()
    }
}

/** Once-per-install "unique visitor" flags of the capture flow, per action type. */
object UvTracker {
    /** True the first time ever for this action type while the user is new. */
    fun isNewUserFirst(context: Context, mode: ActionType): Boolean = once(context, "pb_uv_new_" + mode.name)

    /** True the first time ever for this action type. */
    fun isFirst(context: Context, mode: ActionType): Boolean = once(context, "pb_uv_" + mode.name)

    private fun once(context: Context, key: String): Boolean {
        val prefs = AppPreferences.get(context)
        if (prefs.getBoolean(key, false)) return false
        prefs.putBoolean(key, true)
        return true
    }
}
