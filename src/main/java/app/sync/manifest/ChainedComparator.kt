/*
 * Orders folder children by the wrapped comparator first, then by uuid string order, so that ties
 * always get a fixed order.
 */
package app.sync.manifest

import app.sync7.LocalDeleteComparator

internal class ChainedComparator(val comparator: LocalDeleteComparator) : Comparator<app.sync.manifest.FolderChild> {
    override fun compare(o1: app.sync.manifest.FolderChild, o2: app.sync.manifest.FolderChild): Int {
        val result = comparator.compare(o1, o2)
        if (result != 0) return result
        return compareValues(o1.uuid, o2.uuid)
    }
}
