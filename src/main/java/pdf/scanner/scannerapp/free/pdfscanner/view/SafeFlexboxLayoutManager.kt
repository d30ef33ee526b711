package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items out in rows that wrap, like tags; the rows grow downwards and the list does not
 * scroll on its own. [w] sets the direction (0 left to right, 1 right to left), [x] clears the
 * settings back to wrapping rows, [v] sets the start alignment (0) or the center (2).
 */
class SafeFlexboxLayoutManager(val context: Context) : RecyclerView.LayoutManager() {
    private var direction = 0
    private var justify = 0

    fun w(direction: Int) {
        this.direction = direction
        requestLayout()
    }

    fun x() {
        direction = 0
        justify = 0
        requestLayout()
    }

    fun v(justify: Int) {
        this.justify = justify
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val usable = width - paddingLeft - paddingRight
        var top = paddingTop
        var row = ArrayList<View>()
        var rowWidth = 0
        var rowHeight = 0

        fun placeRow() {
            val extra = if (justify == 2) (usable - rowWidth) / 2 else 0
            var x = extra
            for (child in row) {
                val w = getDecoratedMeasuredWidth(child)
                val left = if (direction == 1) paddingLeft + usable - x - w else paddingLeft + x
                layoutDecorated(child, left, top, left + w, top + getDecoratedMeasuredHeight(child))
                x += w
            }
            top += rowHeight
        }

        for (i in 0 until state.itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val w = getDecoratedMeasuredWidth(child)
            if (row.isNotEmpty() && rowWidth + w > usable) {
                placeRow()
                row = ArrayList()
                rowWidth = 0
                rowHeight = 0
            }
            row.add(child)
            rowWidth += w
            rowHeight = maxOf(rowHeight, getDecoratedMeasuredHeight(child))
        }
        if (row.isNotEmpty()) placeRow()
    }
}
