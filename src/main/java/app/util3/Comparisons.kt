/*
 * Small comparison helpers. combine builds a comparator over several keys, compareNullable orders
 * values that may be null, and maxOf takes the largest of several integers.
 */
package app.util3

import kotlin.math.max

fun <T> combine(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // At least one selector is needed, otherwise require throws IllegalArgumentException.
    // compareBy uses later selectors only to break ties.
    require(selectors.size > 0)

    return compareBy(*selectors)
}

/**
 * The same reference, including both null, gives 0. Null sorts before any non-null value.
 */
internal fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1

    return a.compareTo(b)
}

/**
 * The result starts from a, so with no extra values a is returned; for example, maxOf(3, 7, 5)
 * gives 7.
 */
fun maxOf(a: Int, vararg values: Int): Int {
    var max = a
    for (i in values) {
        max = max(max, i)
    }
    return max
}
