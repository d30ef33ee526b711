package app.enums

import java.io.Serializable
import java.util.RandomAccess

/**
 * Read-only list over enum constants. The lookups assume index i holds the constant whose ordinal
 * is i.
 */
class EnumEntriesList<T : Enum<T>>(
    public val entries: Array<T>,
) : EnumEntries<T>, AbstractList<T>(), RandomAccess, Serializable {

    override val size: Int
        get() = entries.size

    /**
     * getOrNull turns an out-of-range ordinal into false instead of an exception.
     */
    override fun contains(element: T): Boolean {
        // Identity check against the entry at the element's ordinal
        return entries.getOrNull(element.ordinal) === element
    }

    override fun get(index: Int): T {
        // Reads the property once.
        val entries = entries
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        // Identity check against the entry at the element's ordinal
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Each constant appears at most once, so this always matches indexOf.
     */
    override fun lastIndexOf(element: T): Int {
        // Identity check against the entry at the element's ordinal
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }
}
