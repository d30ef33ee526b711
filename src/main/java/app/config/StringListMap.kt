/*
 * Read-only map from string keys to string lists, built from copies of the given lists. It matches
 * any valid ReadableStringMap by entry set, and equals and hashCode both use that set, so maps
 * that compare equal also hash alike.
 */
package app.config

import java.util.Collections

internal open class StringListMap(values: Map<String, List<String>>) : ReadableStringMap {
    // Each value list is copied so later changes to the source lists are not seen here
    val map: Map<String, List<String>> = StringKeyMap<List<String>>().apply {
        for ((key, value) in values) put(key, ArrayList(value))
    }
    override fun entries(): Set<Map.Entry<String, List<String>>> = Collections.unmodifiableSet(map.entries)
    override fun forEach(action: (key: String, values: List<String>) -> Unit) {
        map.forEach { action(it.key, it.value) }
    }

    override val isValid: Boolean
        get() = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any valid ReadableStringMap with equal entries counts as equal, whatever its class.
        if (other is ReadableStringMap && true == other.isValid) {
            return this.entries() == other.entries()
        }
        return false
    }

    override fun get(key: String): String? {
        // Returns only the first value, and null when the key is absent or its list is empty.
        return map[key]?.firstOrNull()
    }

    override fun hashCode(): Int {
        return this.entries().hashCode() + true.hashCode() * 961
    }

    override fun isEmpty() = map.isEmpty()
}
