/*
 * Orders folders with the supplied primary comparator and breaks its ties by comparing uuids.
 */
package app.sync10

import app.sync5.PullFolder

class PrimaryThenUuidComparator(
    val primaryComparator: UuidOrderComparator
) : Comparator<PullFolder> {
    override fun compare(o: PullFolder, o1: PullFolder): Int {
        val primaryResult = primaryComparator.compare(o, o1)
        return if (primaryResult != 0) {
            primaryResult
        } else {
            // This branch runs only when the primary comparator ranks the two folders equal.
            compareValues(o.uuid, o1.uuid)
        }
    }
}
