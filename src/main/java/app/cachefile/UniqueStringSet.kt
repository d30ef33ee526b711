/*
 * Wraps an insertion-ordered string set that silently drops duplicates.
 */
package app.cachefile

class UniqueStringSet {
    val values = LinkedHashSet<String>()

}
