/*
 * Grid spacing: every cell gets margin_xs on its left and right and space_8 below, with no top
 * space.
 */
package guide

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.R

class SpacingItemDecoration(
    val activity: FragmentActivity
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Dimensions are re-read on every call; neighbouring cells end up two margin_xs apart
        // horizontally.
        val resources = activity.resources
        outRect.top = 0
        outRect.bottom = resources.getDimension(R.dimen.space_8).toInt()
        outRect.left = resources.getDimension(R.dimen.margin_xs).toInt()
        outRect.right = resources.getDimension(R.dimen.margin_xs).toInt()
    }
}
