/*
 * Handles a tap on a paper size row. When the tapped size differs from the adapter's selection, it
 * becomes the selection and both the previous row and the tapped row are redrawn. Tapping the
 * selected row does nothing.
 */
package app.paper

import android.view.View
import document.DocumentGroup

class PaperSizeClickListener(
    private val adapter: PaperSizeAdapter,
    private val size: DocumentGroup,
    private val position: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val previousSize = adapter.selectedSize
        if (previousSize != size) {
            val previousIndex = adapter.sizes.indexOf(previousSize)
            adapter.selectedSize = size
            adapter.notifyItemChanged(previousIndex)
            adapter.notifyItemChanged(position)
        }
    }
}
