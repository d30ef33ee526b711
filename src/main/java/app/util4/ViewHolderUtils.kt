/*
 * Reads a ViewHolder's bindingAdapterPosition and returns RecyclerView.NO_POSITION if reading it
 * throws, offered as a function, a static object method and an extension property.
 */
package app.util4

import androidx.recyclerview.widget.RecyclerView

fun getSafeAdapterPosition(holder: RecyclerView.ViewHolder): Int {
    return try {
        holder.bindingAdapterPosition
    } catch (e: Exception) {
        e.printStackTrace()
        RecyclerView.NO_POSITION
    }
}

/** The same lookup in the holder form most callers use. */
object ViewHolderUtils {
    @JvmStatic
    fun getSafeAdapterPosition(holder: RecyclerView.ViewHolder): Int = app.util4.getSafeAdapterPosition(holder)
}

val RecyclerView.ViewHolder.safeAdapterPosition: Int
    /**
     * Java sees this getter under the name safeAdapterPositionOf.
     */
    @JvmName("safeAdapterPositionOf")
    get() = getSafeAdapterPosition(this)
