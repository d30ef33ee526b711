/*
 * Orders files by pageOrder through compareNullable; a null file throws NullPointerException at
 * the !! assertion.
 */
package app.sync7

import ai.file.model.AiFile
import app.util3.compareNullable

class EditTimeComparator<T : AiFile?> : java.util.Comparator<T> {
    override fun compare(
        p0: T,
        p1: T
    ): Int {
        return compareNullable(p0!!.pageOrder, p1!!.pageOrder)
    }
}
