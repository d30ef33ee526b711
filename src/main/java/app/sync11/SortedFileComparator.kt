/*
 * Orders restored documents by the given comparator and breaks ties by docUuid in descending
 * order, so equal-ranking entries still sort deterministically.
 */
package app.sync11

import app.sync4.SyncRestoredDocument
import java.util.Comparator

class SortedFileComparator(private val fieldComparator: Comparator<SyncRestoredDocument>) : Comparator<SyncRestoredDocument> {
    override fun compare(a: SyncRestoredDocument, b: SyncRestoredDocument): Int {
        val comparison = fieldComparator.compare(a, b)
        return if (comparison != 0) comparison else compareValues(b.docUuid, a.docUuid)
    }
}
