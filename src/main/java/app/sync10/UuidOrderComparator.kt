/*
 * Orders folders by comparing the values orderIndexOf returns for each folder's uuid and the
 * supplied index.
 */
package app.sync10

import app.sync5.PullFolder

class UuidOrderComparator(
    val orderIndex: HashMap<String, Int>
) : Comparator<PullFolder> {
    override fun compare(o: PullFolder, o1: PullFolder): Int {
        return compareValues(orderIndexOf(o.uuid, orderIndex), orderIndexOf(o1.uuid, orderIndex))
    }
}
