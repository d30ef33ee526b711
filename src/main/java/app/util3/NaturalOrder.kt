/*
 * Comparator that orders values by their own compareTo. Reversing it returns the ReverseOrder
 * singleton, and reversing that returns here, so no new objects are made.
 */
package app.util3

internal object NaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
