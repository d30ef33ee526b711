package restore

import androidx.recyclerview.widget.j_2

class RestoreItemDiffCallback(val oldItems: List<RestoreItem>, val newItems: ArrayList<RestoreItem>) : j_2.b_2() {
    fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    /**
     * Identity rests on id alone, so a changed name or progress with the same id counts as a
     * content change.
     */
    fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id
}
