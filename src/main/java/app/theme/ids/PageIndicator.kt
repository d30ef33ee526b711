/*
 * Draws one dot per ViewPager2 page, with the page shown dark and the rest light. setViewPager2
 * reads the page count and current page once, hides the view unless there are at least two pages,
 * and registers a page callback that moves the dark dot and redraws. onMeasure and onDraw use the
 * same row-width formula, so the drawn row fits the measured size. A later change to the adapter's
 * item count is not picked up unless setViewPager2 is called again.
 */
package app.theme.ids

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Row of dots under a ViewPager2, one per page; the current page's dot is dark. Hidden when there
 * is a single page.
 */
class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3f * resources.displayMetrics.density
    private val gap = 8f * resources.displayMetrics.density
    private var count = 0
    private var current = 0

    fun setViewPager2(pager: ViewPager2) {
        count = pager.adapter?.itemCount ?: 0
        current = pager.currentItem
        visibility = if (count > 1) VISIBLE else GONE
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Row width is dots plus gaps, with no gap when there are no pages. For example, 3 dots at
        // density 2 give radius 6 and gap 16, so 36 + 32 = 68 px, plus horizontal padding.
        val width = (count * 2 * radius + (count - 1).coerceAtLeast(0) * gap).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * 2 * radius + (count - 1).coerceAtLeast(0) * gap
        // The row is centred on the view's full width, and x starts at the first dot's centre, one
        // radius in from the row's left edge.
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) Color.parseColor("#3A4560") else Color.parseColor("#C9D1E0")
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }
}
