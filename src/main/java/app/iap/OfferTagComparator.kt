/*
 * Orders g_2 objects by their c values with compareValues, placing nulls first.
 */
package app.iap

import r4.g_2
import java.util.Comparator

class OfferTagComparator : Comparator<g_2> {
    override fun compare(first: g_2, second: g_2): Int = compareValues(first.c, second.c)
}
