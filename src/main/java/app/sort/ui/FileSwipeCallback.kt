/*
 * Turns drags in the RecyclerView into calls on the SortMoveListener: each step over another row
 * reports both adapter positions, and the start and end of a drag are reported around those steps.
 * Swipes are off, because the swipe flags are zero.
 */
package app.sort.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drag in [dragFlags] directions (all four in the page grid); no swipe. */
open class FileSwipeCallback(
    private val listener: SortMoveListener,
    private val dragFlags: Int = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was accepted, so the listener must move
        // the item itself; a step from the third row onto the fourth calls onItemMove(2, 3).
        listener.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * A long press starts a drag as well, alongside any startDrag call such as the sort list's
     * handle.
     */
    override fun isLongPressDragEnabled(): Boolean = true

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) listener.onDragStarted()
    }

    /**
     * clearView runs once the dragged row is released and settles, so onDragFinished follows each
     * drag.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onDragFinished()
    }
}
