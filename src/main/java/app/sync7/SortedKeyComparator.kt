/*
 * Orders PullDelete entries by uuid in ascending natural order.
 */
package app.sync7

import app.sync5.PullDelete

class SortedKeyComparator<T> : Comparator<PullDelete> {
    override fun compare(left: PullDelete, right: PullDelete): Int =
        compareValues(left.uuid, right.uuid)
}
