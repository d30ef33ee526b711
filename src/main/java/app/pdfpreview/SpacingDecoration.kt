package app.pdfpreview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Adds a fixed horizontal gap on both sides of every item
class SpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // These are raw pixels, so the visible gap varies with screen density.
        outRect.left = 15
        outRect.right = 15
    }
}
