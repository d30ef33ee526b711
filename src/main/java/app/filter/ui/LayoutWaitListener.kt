package app.filter.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.max
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * One-shot layout listener.
 *
 * Workflow:
 * 1. Remove this listener (single-use).
 * 2. If [textView] has been laid out and no layout is pending,
 *    apply the gap between the changed view's bottom and the
 *    text view's top to the pager adapter immediately.
 * 3. Otherwise, register [BottomOffsetLayoutListener] on
 *    [textView] so the computation is deferred until its
 *    next layout pass.
 */
class LayoutWaitListener(
    private val textView: AppCompatTextView,
    private val activity: FilterActivity
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int,
        right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int,
        oldRight: Int, oldBottom: Int
    ) {
        // Removed first so this runs only once, even if the view lays out again.
        view.removeOnLayoutChangeListener(this)

        if (textView.isLaidOut && !textView.isLayoutRequested) {
            // TextView already has its final layout; compute margin now.
            val adapter = activity.pagerAdapter
            if (adapter != null) {
                // For example, a view bottom of 900 and a text top of 840 give 60. A text view
                // starting below the view's bottom gives a negative gap, which is clamped to 0.
                val gap = (view.bottom - textView.top)
                adapter.setBottomInset(max(gap, 0))
            }
        } else {
            // TextView still measuring; wait for its layout pass.
            textView.addOnLayoutChangeListener(
                BottomOffsetLayoutListener(activity, view)
            )
        }
    }
}
