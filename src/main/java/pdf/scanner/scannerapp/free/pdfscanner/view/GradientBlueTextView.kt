/*
 * Text view that paints its glyphs with a three-color diagonal blue gradient and, on its first
 * changed layouts, sets its height to fit its lines.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.log.ErrorLogger
import app.ui.motion.ResizeTextRunnable
import kotlin.math.ceil

class GradientBlueTextView : AppCompatTextView {
    
    var layoutAttempts = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {

            // Recreated on each changed layout, so the gradient runs from the top-left to the
            // bottom-right corner of the current size; null positions spread the colors evenly.
            paint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                intArrayOf(
                    Color.parseColor("#00B2FF"),
                    Color.parseColor("#11F6FF"),
                    Color.parseColor("#1CFFFC"),
                ),
                null,
                Shader.TileMode.CLAMP
            )

            try {
                // Resize the height to fit all lines, at most twice
                if (width > 0 && height > 0 && layoutAttempts < 2) {
                    layoutAttempts++
                    val needHeight =
                        lineCount * ceil((paint.fontMetrics.descent - paint.fontMetrics.ascent).toDouble())
                    val params = layoutParams
                    if (needHeight.toInt() > 0) {
                        params.height = needHeight.toInt()
                        layoutParams = params
                        post(ResizeTextRunnable(this, 0))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError("bggtt", e)
            }
        }
    }
}
