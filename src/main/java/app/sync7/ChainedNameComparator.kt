package app.sync7

import ai.file.model.MelbeNo

class ChainedNameComparator<T>(val primary: java.util.Comparator<T>) :
    java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val primaryCompare = primary.compare(o1, o2)
        if (primaryCompare != 0) return primaryCompare
        // Ties are broken by fileInfoOf of each element, and elements must be MelbeNo.
        return compareValues(
            fileInfoOf(o1 as MelbeNo),
            fileInfoOf(o2 as MelbeNo)
        )
    }
}
