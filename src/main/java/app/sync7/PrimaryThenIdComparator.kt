package app.sync7

class PrimaryThenIdComparator<T>(val primary: java.util.Comparator<T>) :
    java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val primaryCompare = primary.compare(o1, o2)
        if (primaryCompare != 0) return primaryCompare
        // Ties fall back to id, so T must be LocalFolderChild.
        return compareValues((o1 as LocalFolderChild).id, (o2 as LocalFolderChild).id)
    }
}
