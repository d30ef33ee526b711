/*
 * Text view painted with a five-color diagonal gold gradient that, after changed layouts, sets its
 * width to its widest laid-out line.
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
import app.ui.motion.ViewActionRunnable

class GradientYellowTextView : AppCompatTextView {
    
    /**
     * Largest line width seen so far; it persists across layouts and only grows.
     */
    var maxLineWidth = 0
    var widthAdjustCount = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // Rebuilt for the new size, from the top-left to the bottom-right corner, with the
            // colors spaced evenly.
            paint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                intArrayOf(
                    Color.parseColor("#FFAA37"),
                    Color.parseColor("#FFC25B"),
                    Color.parseColor("#FFDE9D"),
                    Color.parseColor("#FFB854"),
                    Color.parseColor("#FFA335"),
                ),
                null,
                Shader.TileMode.CLAMP
            )


            try {
                // Shrink the width to the widest line, at most twice
                if (maxLineWidth != width && width > 0 && height > 0 && widthAdjustCount < 2) {
                    val lineCount = lineCount
                    for (i in 0 until lineCount) {
                        if (maxLineWidth < layout.getLineWidth(i)) {
                            maxLineWidth = layout.getLineWidth(i).toInt()
                        }
                    }
                    if (maxLineWidth != 0 && maxLineWidth != width) {
                        widthAdjustCount++
                        val params = layoutParams
                        params.width = maxLineWidth
                        layoutParams = params
                        post(ViewActionRunnable(this, 0))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError("bggtt", e)
            }
            
        }
    }
}
