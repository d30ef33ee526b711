/*
 * Draws a watermark entry over its area. Setting watermarkData stores the entry and invalidates
 * the view. onDraw then hands the canvas and the current entry to
 * ThumbnailEntry.WatermarkRenderer, and draws nothing while the entry is null.
 */
package androidx.appcompat.app.a

import app.thumbnail.ThumbnailEntry
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class WatermarkView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    var watermarkData: ThumbnailEntry? = null
        set(value) {
            field = value
            invalidate()
        }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = watermarkData
        if (data != null) {
            ThumbnailEntry.WatermarkRenderer.draw(canvas, data)
        }
    }
}
