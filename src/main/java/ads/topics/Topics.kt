/*
 * Wraps a topic list whose equality ignores order: sizes must match and the element sets must be
 * equal, and the hash is built from that same set.
 */
package ads.topics

import java.util.Objects

class Topics(val topics: List<Topic>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Topics) return false

        // With duplicates, the size and set checks still let [a,a,b] equal [a,b,b].
        return topics.size == other.topics.size &&
                HashSet<Topic>(topics) ==
                HashSet<Topic>(other.topics)
    }

    override fun hashCode(): Int {
        return Objects.hash(HashSet<Topic>(topics))
    }

    override fun toString(): String {
        return "Topics=$topics"
    }

}
