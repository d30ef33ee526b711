/*
 * Two TextView extensions: one inserts line breaks at spaces so that each line fits the inner
 * width, and the other sets text with an end ellipsis, one or two lines and auto-sizing turned
 * off.
 */
package app.util4

import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.log.ErrorLogger
import androidx.core.widget.TextViewCompat

fun AppCompatTextView.wrapTextToWidth(parentWidth: Int) {
    // With parentWidth 0 the view's own measured width is used, and padding is subtracted either
    // way, so 300 with 10 and 10 of padding gives 280.
    val forceWidth = if (parentWidth == 0) measuredWidth - paddingLeft - this.paddingRight else parentWidth - paddingLeft - this.paddingRight
    val textPaint = this.paint
    var text = this.text.toString()
    val ownTextWidth = textPaint.measureText(text)

    // A zero or negative width (no width known yet, only the padding) leaves the text unchanged.
    if (ownTextWidth <= forceWidth || forceWidth <= 0)
        setText(text)
    else {
        // iterate words and see if width is above forced width
        // if so, wrap at word break
        try {
            val splittedText = text.split(Regex(" ")).toTypedArray()
            var newFormattedText = StringBuilder()
            var spaceWidth = textPaint.measureText(" ").toInt()
            var currentTextWidth = 0

            // Greedy fill: with a width of 100, a space of 5 and words 60 and 50 wide, the first
            // word brings the total to 65, and 65+50 exceeds 100, so the second word starts a new
            // line at 55.
            for (str in splittedText) {
                val width = textPaint.measureText(str)
                if (currentTextWidth + width > forceWidth) {
                    newFormattedText.append("\n" + str)
                    currentTextWidth = width.toInt()
                } else {
                    newFormattedText.append(str)
                    currentTextWidth += width.toInt()
                }
                currentTextWidth += spaceWidth
                newFormattedText.append(" ")
            }
            // trim drops the trailing space and the leading "\n" that appears when the first word
            // alone is wider than the limit.
            text = newFormattedText.toString().trim()
        } catch (T: Throwable) {
            ErrorLogger.logError("tuast", T)
        }
        setText(text)
    }
}


fun TextView.setTextWithEllipsis(text: String) {
    setText(text)
    // Any whitespace counts, so an ordinary space also allows two lines.
    val containsLineBreak = text.any { it.isWhitespace() }
    maxLines = if (containsLineBreak) 2 else 1
    ellipsize = TextUtils.TruncateAt.END
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
}
