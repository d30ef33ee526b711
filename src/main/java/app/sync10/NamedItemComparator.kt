/*
 * Orders DriveFileInfo values by their id field via compareValues; a null id, if allowed, sorts
 * first.
 */
package app.sync10

import app.drive2.DriveFileInfo

class NamedItemComparator :
    Comparator<DriveFileInfo> {
    override fun compare(
        the: DriveFileInfo,
        that: DriveFileInfo
    ): Int {
        return compareValues(
            the.id, that.id
        )
    }
}
