package app.sync7

import ai.file.model.MelbeNo

class ReverseChainedComparator<T>(val primary: java.util.Comparator<T>) :
    java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val primaryCompare = primary.compare(o1, o2)
        // Only equal primary results reach the id comparison, and elements must be MelbeNo.
        if (primaryCompare != 0) return primaryCompare
        // Descending by id
        return compareValues(-(o1 as MelbeNo).id, -(o2 as MelbeNo).id)
    }
}
