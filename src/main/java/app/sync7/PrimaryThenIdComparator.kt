package app.sync7

class PrimaryThenIdComparator<T>(val primary: java.util.Comparator<T>) :
    java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val primaryCompare = primary.compare(o1, o2)
        if (primaryCompare != 0) return primaryCompare
        // Ties fall back to uuid, so T must be LocalFolderChild.
        return compareValues((o1 as LocalFolderChild).uuid, (o2 as LocalFolderChild).uuid)
    }
}
