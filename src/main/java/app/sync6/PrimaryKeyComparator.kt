/*
 * Orders relocated legacy rows by lastEditTime alone, so equal times compare as 0.
 */
package app.sync6

import java.util.Comparator

    internal class PrimaryKeyComparator : Comparator<RelocatedLegacyRow> {
        override fun compare(left: RelocatedLegacyRow, right: RelocatedLegacyRow): Int {
            return compareValues(left.lastEditTime, right.lastEditTime)
        }
    }
