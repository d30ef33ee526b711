/*
 * Orders folders or remote pages by uuid, with kind choosing which.
 */
package sync.remote

import app.sync.manifest.Folder
import app.sync.manifest.RemotePage

class UuidComparator(private val kind: Int) : Comparator<Any> {
    /**
     * With kind 0, both arguments are cast to Folder, and otherwise to RemotePage, so mixed inputs
     * throw.
     */
    override fun compare(o1: Any?, o2: Any?): Int = when (kind) {
        0 -> compareValues((o1 as Folder).uuid, (o2 as Folder).uuid)
        else -> compareValues((o1 as RemotePage).uuid, (o2 as RemotePage).uuid)
    }
}
