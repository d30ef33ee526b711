/*
 * Applies a fixed Typeface to spanned text for both drawing and measuring, and fakes bold or
 * italic where the new face lacks a style the paint had.
 */
package app.ui.motion

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import app.log.ErrorLogger

class StyledTypefaceSpan(private val typeface: Typeface) : TypefaceSpan("") {

	override fun updateDrawState(ds: TextPaint) {
		TypefaceApplier.applyTypeface(ds, typeface)
	}

	override fun updateMeasureState(paint: TextPaint) {
		TypefaceApplier.applyTypeface(paint, typeface)
	}

	object TypefaceApplier {
		@JvmStatic
		fun applyTypeface(paint: TextPaint, tf: Typeface) {
			try {
				val oldStyle = paint.typeface?.style ?: 0
				// need holds the style bits the old typeface had that tf lacks. For example, a
				// BOLD paint with a plain tf gives BOLD, which turns on fake bold, while a -0.25
				// skew stands in for a missing italic.
				val need = oldStyle and tf.style.inv()

				if (need and Typeface.BOLD != 0) {
					paint.isFakeBoldText = true
				}
				if (need and Typeface.ITALIC != 0) {
					paint.textSkewX = -0.25f
				}

				paint.typeface = tf
			} catch (ie: Exception) {
				ErrorLogger.logError("gfoctf", ie)
			}
		}
	}
}
