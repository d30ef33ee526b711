package app.sync7

import app.sync.manifest.Folder

class KeyComparator(val kind: Int) : java.util.Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        // Kind 0 orders LocalFolderChild by type ordinal. Any other kind orders Folder by uuid.
        return when (kind) {
            0 -> compareValues((o1 as LocalFolderChild).type.ordinal, (o2 as LocalFolderChild).type.ordinal)
            else -> compareValues((o1 as Folder).uuid, (o2 as Folder).uuid)
        }
    }
}
