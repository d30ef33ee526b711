/*
 * Orders files with the wrapped comparator first and, only when it reports a tie, breaks the tie
 * by fileUuid through compareNullable.
 */
package app.sync7

import ai.file.model.AiFile
import app.util3.compareNullable

class FallbackOrderComparator<T : AiFile?>(primary: EditTimeComparator<T?>) : java.util.Comparator<T?> {
    val primary: EditTimeComparator<T?>
    init {
        this.primary = primary
    }

    override fun compare(
        p0: T?,
        p1: T?
    ): Int {
        val c = primary.compare(p0, p1)
        return if (c != 0) c else compareNullable(p0!!.fileUuid, p1!!.fileUuid)
    }
}
