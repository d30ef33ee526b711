/*
 * Breaks lastEditTime ties by uploadTimestamp, and a nonzero primary result always wins: edit
 * times 5 and 7 decide the order whatever the uploads are.
 */
package app.sync6

import java.util.Comparator

    internal class SecondaryKeyComparator(private val primary: PrimaryKeyComparator) : Comparator<RelocatedLegacyRow> {
        override fun compare(left: RelocatedLegacyRow, right: RelocatedLegacyRow): Int {
            val primaryCmp = primary.compare(left, right)
            if (primaryCmp != 0) return primaryCmp
            return compareValues(left.uploadTimestamp, right.uploadTimestamp)
        }
    }
