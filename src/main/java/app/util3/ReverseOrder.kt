/*
 * Comparator that swaps the arguments to compareTo to sort in descending order. reversed hands
 * back the NaturalOrder singleton.
 */
package app.util3

internal object ReverseOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
