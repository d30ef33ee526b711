/*
 * Handles a tap on a filter row by reporting the tapped filter and the previous one to the owner's
 * listener. When the tap moves the selection, it also stores the new index, marks the tapped row
 * as selected and redraws the old row. The index is read from a shared IntRef at click time.
 */
package app.batch.adapter

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.filter.BaseGroupFilter
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditFilterListAdapter

internal class ItemClickListener(
    private val owner: BatchEditFilterListAdapter,
    private val position: Ref.IntRef,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val oldPos = owner.selectedPosition
        var oldFilter: BaseGroupFilter? = null
        // An old index that is out of range, such as -1, leaves oldFilter null.
        if (oldPos in 0..<owner.items.size) {
            oldFilter = owner.items[oldPos]
        }

        if (position.element in 0..<owner.items.size) {
            val newFilter = owner.items[position.element]
            val listener = owner.listener
            listener.onSelectionChanged(newFilter, oldFilter)

            if (oldPos != position.element) {
                // Update state
                owner.selectedPosition = position.element
                // A second callback for the same tap, this time with null as the previous filter.
                listener.onSelectionChanged(owner.items[owner.selectedPosition], null)

                // Update UI
                val h = holder as BatchEditFilterListAdapter.ItemViewHolder
                h.selectionFrame.setSelected(true)
                h.title.isSelected = true
                h.indicator.isVisible = true
                owner.updateItemState(h, position.element, true)
                // Only the old row is redrawn, because the new row was updated directly above.
                owner.notifyItemChanged(oldPos) // Update previous selection
            }
        }
    }
}
