package app.util4

import androidx.recyclerview.widget.RecyclerView

/**
 * Returns RecyclerView.NO_POSITION rather than propagating any exception from the position lookup.
 */
fun getSafeAdapterPosition(holder: RecyclerView.ViewHolder): Int {
    return try {
        holder.bindingAdapterPosition
    } catch (e: Exception) {
        e.printStackTrace()
        RecyclerView.NO_POSITION
    }
}
