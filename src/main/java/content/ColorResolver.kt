/*
 * Reads a colour resource for the context's theme through ContextCompat.
 */
package content

import android.content.Context
import androidx.core.content.ContextCompat

/** Reads a colour resource. */
object ColorResolver {
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
