/*
 * Builds and shows custom-view toasts near the top of the screen. showToast inflates a text layout
 * and styles it through styleToastView only when more than one line is allowed. styleToastView
 * caps the toast at 80% of the screen width and measures the text with createTextLayout. For
 * multi-line text it changes the padding and background. If the text reaches maxLines, it lowers
 * the text size step by step until the text fits. showShortToast and showInfoToast show fixed
 * messages.
 */
package app.toast

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import pdf.scanner.scannerapp.free.pdfscanner.R
import androidx.core.widget.TextViewCompat

object ToastHelper {

    /**
     * Preconditions: view must contain a toastIcon ImageView that already has layout params, and
     * the text view's params must be MarginLayoutParams or the cast throws. str should match the
     * text already set on the view.
     */
    fun styleToastView(
        mContext: Context,
        view: View,
        textViewContent: TextView,
        str: String,
        maxLines: Int,
        iconId: Int,
        singleBgId: Int,
        multiBgId: Int,
    ) {
        // Set toast view padding
        val toastViewHorizontalPadding = mContext.resources
            .getDimensionPixelSize(R.dimen.toast_view_horizontal_padding)
        val toastViewVerticalPadding = mContext.resources
            .getDimensionPixelSize(R.dimen.toast_view_vertical_padding)
        view.setPaddingRelative(
            toastViewHorizontalPadding, toastViewVerticalPadding,
            toastViewHorizontalPadding, toastViewVerticalPadding
        )
        val imageViewIcon = view.findViewById<ImageView>(R.id.toastIcon)

        // Set toast view icon size
        val toastViewIconSize = mContext.resources
            .getDimensionPixelSize(R.dimen.toast_view_icon_size)
        // The icon size is set first because basePadding later reads the icon width from these
        // same params.
        var layoutParams = imageViewIcon.getLayoutParams()
        layoutParams.width = toastViewIconSize
        layoutParams.height = toastViewIconSize
        imageViewIcon.setLayoutParams(layoutParams)

        // Set toast view icon
        imageViewIcon.setImageResource(iconId)
        // layoutParams now refers to the text view's params. The start margin set next is read
        // back when basePadding is computed.
        layoutParams = textViewContent.getLayoutParams() as ViewGroup.MarginLayoutParams

        // Set toast view text margin start
        val textMarginStart =
            mContext.resources.getDimensionPixelSize(R.dimen.toast_view_text_margin_start)
        layoutParams.setMarginStart(textMarginStart)
        textViewContent.setLayoutParams(layoutParams)

        // Calculate toast view max width
        val maxToastWidth = (0.8f * mContext.resources.getDisplayMetrics().widthPixels).toInt()
        // Everything except the text goes into basePadding. For example, padding 16+16, icon 24,
        // margins 8+0 give 64, so maxContentWidth = 800. The floor of 1 keeps the layout width
        // positive on very narrow screens.
        val basePadding = (view.getPaddingStart() + view.getPaddingEnd()
                + imageViewIcon.getLayoutParams().width + layoutParams.getMarginStart()
                + layoutParams.getMarginEnd())
        var maxContentWidth = maxToastWidth - basePadding
        if (maxContentWidth < 1) {
            maxContentWidth = 1
        }

        // Measure text width at the toast text size
        var textSize = mContext.resources.getDimensionPixelSize(R.dimen.toast_view_text_size)
        // The paint is copied so changing its size does not change the view's own paint.
        val textPaintCalc = TextPaint(textViewContent.getPaint())
        textPaintCalc.setTextSize(textSize.toFloat())
        // The single-line width is rounded up and clamped to the range 1..maxContentWidth. Text
        // 300 px wide keeps 300, so the toast fits the text closely. Text 1200 px wide becomes 800
        // and wraps.
        var measuredTextWidth = Math.ceil(
            Layout.getDesiredWidth(str, textPaintCalc).toDouble()
        ).toInt()
        if (measuredTextWidth < 1) {
            measuredTextWidth = 1
        }
        if (measuredTextWidth > maxContentWidth) {
            measuredTextWidth = maxContentWidth
        }
        val textLayout = createTextLayout(textViewContent, str, measuredTextWidth, textSize)
        // The line count at the clamped width decides the multi-line padding and background.
        val isMultilineContent = textLayout.getLineCount() > 1
        if (isMultilineContent) {
            val multilineVerticalPadding = mContext.resources
                .getDimensionPixelSize(R.dimen.toast_view_vertical_padding_multiline)
            view.setPaddingRelative(
                toastViewHorizontalPadding,
                multilineVerticalPadding, toastViewHorizontalPadding, multilineVerticalPadding,
            )
        }

        // Set toast view background
        view.setBackgroundResource(
            if (isMultilineContent) multiBgId else singleBgId
        )
        // Because basePadding + measuredTextWidth never exceeds basePadding + maxContentWidth, the
        // total stays within maxToastWidth when that is at least basePadding.
        val totalToastWidth = basePadding + measuredTextWidth

        // Set toast view layout params width, toast view min width
        view.setLayoutParams(ViewGroup.LayoutParams(totalToastWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.setMinimumWidth(totalToastWidth)
        // The text view is fixed to the measured width so it wraps at the same width the
        // StaticLayouts used.
        layoutParams.width = measuredTextWidth
        textViewContent.setLayoutParams(layoutParams)

        // Set text view max width
        textViewContent.setMaxWidth(measuredTextWidth)

        // Set text view max lines, auto size min
        val minAutoSizeTextViewMinimum =
            mContext.resources.getDimensionPixelSize(R.dimen.toast_view_auto_min_text_size)
        val lineMeasuredTextLayout =
            createTextLayout(textViewContent, str, measuredTextWidth, textSize)
        // Shrinking starts when the text reaches maxLines, not only when it goes past it.
        val hasExceededMaxLines = lineMeasuredTextLayout.getLineCount() >= maxLines
        if (hasExceededMaxLines) {
            val tsHeightLayout = createTextLayout(
                textViewContent,
                "Ag", measuredTextWidth, textSize
            )
            // The "Ag" layout measures one line's height at the current size. With maxLines 3 and
            // a 40 px line, maxHeight is 80, so the shrunk text must fit in two original line
            // heights.
            val maxHeight = (maxLines - 1) * tsHeightLayout.getHeight()
            // Step the text size down until the text fits the line and height limits
            val automaticallySizeText = (textSize downTo minAutoSizeTextViewMinimum).firstOrNull { size ->
                val sizedLayout = createTextLayout(textViewContent, str, measuredTextWidth, size)
                sizedLayout.getLineCount() <= maxLines && sizedLayout.getHeight() <= maxHeight
            }
            textSize = automaticallySizeText ?: minAutoSizeTextViewMinimum
        }
        // Auto-size is turned off so the size computed here is the one drawn. The size is given in
        // raw pixels.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textViewContent, TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        textViewContent.setMaxLines(maxLines)
        textViewContent.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize.toFloat()
        )
    }

    @JvmStatic
    fun showToast(mContext: Context, maxLines: Int, str: String) {
        var view = LayoutInflater.from(mContext).inflate(R.layout.toast_view_text, null)
        val textViewContent = view.findViewById<TextView>(R.id.textContent)
        textViewContent.setText(str)
        // With maxLines of 1 or less, no styling happens, and the view keeps its XML padding,
        // background and sizing.
        if (maxLines > 1) styleToastView(
            mContext, view, textViewContent, str, maxLines,
            R.drawable.ic_filled_info, R.drawable.shape_cornered_waring_overlay_single_line,
            R.drawable.shape_cornered_waring_overlay_multi_line
        )
        val toast = Toast(mContext)
        toast.setView(view)
        toast.setDuration(Toast.LENGTH_LONG)
        // The toast is centred horizontally at the top, pushed down by the dimension value in
        // pixels.
        toast.setGravity(
            Gravity.TOP, 0,
            mContext.resources.getDimension(R.dimen.toast_view_single_line_middle_margin).toInt()
        )
        toast.show()
    }

    @JvmStatic
    fun showShortToast(mContext: Context) {
        val string = mContext.resources.getString(R.string.padcrypt_encryption_finished)
        // Passing maxLines 1 makes showToast skip styleToastView.
        showToast(mContext, 1, string)
    }

    @JvmStatic
    fun showInfoToast(mContext: Context) {
        // This uses a separate layout and shows it without styleToastView, so the text is never
        // measured or shrunk.
        val view = LayoutInflater.from(mContext).inflate(R.layout.toast_view_text_id, null)
        val textViewContentI = view.findViewById<TextView>(R.id.textContent)
        val s = mContext.resources.getString(R.string.accessibility_info_toast_msg)
        textViewContentI.setText(s)
        val toast = Toast(mContext)
        toast.setView(view)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setGravity(
            Gravity.TOP, 0,
            mContext.resources.getDimension(R.dimen.toast_view_g_l_margin).toInt()
        )
        toast.show()
    }

    /**
     * Copies the view's paint, font padding and line spacing so that getLineCount and getHeight
     * match how the TextView would lay out str at this width and pixel size.
     */
    fun createTextLayout(textViewContent: TextView, str: String, maxWidth: Int, textSizePx: Int): StaticLayout {
        val textPaint = TextPaint(textViewContent.getPaint())
        textPaint.setTextSize(textSizePx.toFloat())
        val staticLayout =
            StaticLayout.Builder.obtain(str, 0, str.length, textPaint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(textViewContent.getIncludeFontPadding())
                .setLineSpacing(textViewContent.getLineSpacingExtra(), textViewContent.getLineSpacingMultiplier())
                .build()
        return staticLayout
    }
}
