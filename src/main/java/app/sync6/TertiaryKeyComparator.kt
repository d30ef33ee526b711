/*
 * Completes the row order of lastEditTime, then uploadTimestamp, then id, so two rows compare
 * equal only when all three match.
 */
package app.sync6

import java.util.Comparator

    internal class TertiaryKeyComparator(private val secondary: SecondaryKeyComparator) : Comparator<RelocatedLegacyRow> {
        override fun compare(left: RelocatedLegacyRow, right: RelocatedLegacyRow): Int {
            val secondaryCmp = secondary.compare(left, right)
            if (secondaryCmp != 0) return secondaryCmp
            return compareValues(left.id, right.id)
        }
    }
