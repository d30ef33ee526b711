package app.util

object SetOps {
    /** The elements of [first] that are also in [second], in the order of [first]. */
    fun <T> intersect(first: Set<T>, second: Set<T>): Set<T> = first.filterTo(LinkedHashSet()) { it in second }
}
