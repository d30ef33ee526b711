/*
 * A one-shot layout listener for a text view that still shows expectedText. It measures that text
 * on one line at a fixed dimension size. If the text is too wide, it turns off auto-sizing,
 * applies that size and lets the text wrap to two lines ending in an ellipsis.
 */
package app.actions

import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

internal class EllipsizeOnLayoutListener(
    private val textView: AppCompatTextView,
    private val expectedText: String,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Removed first so the check runs on a single layout pass, including the passes that
        // return early below.
        view.removeOnLayoutChangeListener(this)
        // The text changed after this listener was attached, so the measurement would be stale.
        if (textView.text.toString() != expectedText) return

        // Compound padding includes any drawables. Before measurement the width is zero, which the
        // next check rejects.
        val availableWidth = textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        if (availableWidth <= 0) return

        // A copy, so measuring at the fixed size leaves the view's own paint untouched.
        val paint = TextPaint(textView.paint).apply {
            textSize = textView.resources.getDimension(2131165539)
        }

        val desiredWidth = Layout.getDesiredWidth(textView.text, paint)
        // For example, 180px of text in 200px of room fits, and the view keeps its size and single
        // line.
        if (desiredWidth <= availableWidth) return

        // Auto-size must be off, otherwise the fixed text size below is ignored
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textView.resources.getDimension(2131165539),
        )
        textView.isSingleLine = false
        textView.maxLines = 2
        textView.ellipsize = TextUtils.TruncateAt.END
    }
}
