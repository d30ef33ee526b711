package app.filter.ui

import android.view.View
import kotlin.math.max
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * One-shot layout listener that applies the bottom margin to the
 * pager adapter once the observed view has been laid out.
 *
 * offset = anchorView.bottom - view.top, never below zero.
 *
 * @param activity the hosting FilterActivity
 * @param anchorView reference view used to compute the offset
 */
class BottomOffsetLayoutListener(
    private val activity: FilterActivity,
    private val anchorView: View
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int,
        right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int,
        oldRight: Int, oldBottom: Int
    ) {
        // Single use: later layout passes of this view don't change the margin again.
        view.removeOnLayoutChangeListener(this)
        val adapter = activity.pagerAdapter
        if (adapter != null) {
            // For example, an anchor bottom of 1200 and a view top of 1250 give -50, which is
            // applied as 0.
            val gap = (anchorView.bottom - view.top)
            adapter.setBottomInset(max(gap, 0))
        }
    }
}
