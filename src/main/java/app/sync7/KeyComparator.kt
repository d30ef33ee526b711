package app.sync7

import app.sync.manifest.Folder

class KeyComparator(val kind: Int) : java.util.Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        // Kind 0 orders LocalFolderChild by sortKey ordinal. Any other kind orders Folder by id.
        return when (kind) {
            0 -> compareValues((o1 as LocalFolderChild).sortKey.ordinal, (o2 as LocalFolderChild).sortKey.ordinal)
            else -> compareValues((o1 as Folder).id, (o2 as Folder).id)
        }
    }
}
