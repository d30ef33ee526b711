/*
 * Mode 0 orders AiDocuments by createTime; any other mode casts both arguments to SortableEntry
 * and compares sortValue.
 */
package app.ai.document

import ai.file.model.AiDocument
import sortable.SortableEntry

class SecondFieldComparator(private val mode: Int) : Comparator<Any> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return when (mode) {
            0 -> compareValues((p1 as AiDocument).createTime, (p2 as AiDocument).createTime)
            else -> compareValues((p1 as SortableEntry).sortValue, (p2 as SortableEntry).sortValue)
        }
    }
}
