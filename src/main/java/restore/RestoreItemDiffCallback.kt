/*
 * DiffUtil callback over two list snapshots. Rows are the same item when their ids match, and a
 * matched row counts as unchanged only when every data-class field is equal.
 */
package restore

import androidx.recyclerview.widget.DiffUtil

class RestoreItemDiffCallback(val oldItems: List<RestoreItem>, val newItems: List<RestoreItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id
}
