package app.sync7

import ai.file.model.MelbeNo
import app.drive2.DriveFileInfo

class SortKeyComparator(val kind: Int) : java.util.Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        // Kind 0 compares MelbeNo by name. Other kinds compare DriveFileInfo by id.
        return when (kind) {
            0 -> compareValues((o1 as MelbeNo).fileName, (o2 as MelbeNo).fileName)
            else -> compareValues((o1 as DriveFileInfo).id, (o2 as DriveFileInfo).id)
        }
    }
}
