/*
 * On each layout pass, this measures the text at the minimum autosize size against the view's
 * content width. If the text is too wide, it hands the view to the fragment's two-line
 * ellipsizing. Otherwise it switches the view to single-line uniform autosizing. It does nothing
 * once the shown text differs from the text it was built with.
 */
package app.setting.sync

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.os.Build
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

class AutoSizeTextListener(
    private val textView: AppCompatTextView,
    private val originalText: String,
    private val owner: SettingFragment
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // bail out on textView text change
        if (textView.text.toString() != originalText) return

        // This is the width available for text, with padding and compound drawables removed. It is
        // zero or less before the view has a real size, so nothing is decided on those passes.
        val textViewWidth = textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        if (textViewWidth <= 0) return

        val textPaint = TextPaint(textView.paint).apply {
            textSize = textView.resources.getDimension(R.dimen.min_autosize_text_size)
        }
        // This is the unwrapped single-line width of the text at the smallest allowed size. If
        // even this exceeds the available width, shrinking alone cannot fit the text on one line.
        val textBounds = Layout.getDesiredWidth(textView.text, textPaint)


        if (textBounds > textViewWidth) {
            owner.ellipsizeTwoLines(textView)
        } else {
            // text fits at the minimum size: keep it on one line with uniform autosize
            val autoSizeType = if (Build.VERSION.SDK_INT >= 27) {
                // use new API to query autosize info
                TextViewCompat.getAutoSizeTextType(textView)
            } else {
                textView.autoSizeTextType
            }

            val textViewMaxLines = textView.maxLines
            // When uniform autosize and a single line are already in place, returning here avoids
            // reapplying the same settings on every later layout pass.
            if (autoSizeType == TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM && textViewMaxLines == 1) return

            // single line, ellipsized at the end
            textView.isSingleLine = true
            textView.ellipsize = TextUtils.TruncateAt.END

            // re-enable autosize with desired constraints
            val min = textView.resources.getDimensionPixelSize(R.dimen.min_autosize_text_size)
            val max = textView.resources.getDimensionPixelSize(R.dimen.max_autosize_text_size)
            if (Build.VERSION.SDK_INT >= 27) {
                // The step granularity is 1 and the unit is 0, which is
                // TypedValue.COMPLEX_UNIT_PX. This matches the pixel sizes read above.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, min, max, 1, 0)
            } else {
                textView.setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, 0)
            }
        }



    }

}
