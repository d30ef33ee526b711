/*
 * Sorts folder children with KindComparator's rank and settles equal ranks by uuid, so two
 * children sort as equal only when both kind and uuid match.
 */
package app.sync6

import app.sync.manifest.FolderChild
import java.util.Comparator

/**
 * Uses [kindComparator] first and breaks ties by uuid.
 */
class ChainedComparator<T>(val kindComparator: KindComparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = kindComparator.compare(a, b)
        if (primary != 0) return primary
        // compareValues orders a null uuid before any non-null one.
        return compareValues((a as FolderChild).uuid, (b as FolderChild).uuid)
    }
}
