package ads.topics

import java.util.Objects

class Topics(val topics: List<Topic>) {
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true

        if (obj !is Topics) return false

        // Order is ignored: lists of the same size holding the same set of topics compare equal.
        return topics.size == obj.topics.size &&
                HashSet<Topic>(topics) ==
                HashSet<Topic>(obj.topics)
    }

    override fun hashCode(): Int {
        return Objects.hash(HashSet<Topic>(topics))
    }

    override fun toString(): String {
        return "Topics=$topics"
    }

}
