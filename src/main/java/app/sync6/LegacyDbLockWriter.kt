/*
 * Holds comparators that sort folders and documents by uuid and sort lock entries by their page's
 * modifiedTime; compareValues puts null before any non-null value.
 */
package app.sync6

import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.RemotePage
import java.util.Comparator

class LegacyDbLockWriter {
    class ByFolderIdComparator : Comparator<Folder> {
        override fun compare(left: Folder, right: Folder): Int {
            return compareValues(left.uuid, right.uuid)
        }
    }
    class ByFolderKeyComparator : Comparator<Folder> {
        override fun compare(left: Folder, right: Folder): Int {
            return compareValues(left.uuid, right.uuid)
        }
    }
    class ByDocIdComparator : Comparator<Document> {
        override fun compare(left: Document, right: Document): Int {
            return compareValues(left.uuid, right.uuid)
        }
    }
    /**
     * Wraps a remote page so the lock comparators can read its modifiedTime and uuid.
     */
    class LockEntry(val page: RemotePage)
    class ByModifiedTimeComparator : Comparator<LockEntry> {
        override fun compare(left: LockEntry, right: LockEntry): Int {
            return compareValues(
                left.page.modifiedTime,
                right.page.modifiedTime
            )
        }
    }
    /**
     * Orders by modifiedTime first and falls back to page uuid only on equal times, so two entries
     * at time 100 with uuids a and b sort a before b.
     */
    class ByModifiedTimeThenIdComparator(val byModifiedTime: ByModifiedTimeComparator) : Comparator<LockEntry> {
        override fun compare(left: LockEntry, right: LockEntry): Int {
            val byTime = byModifiedTime.compare(left, right)
            if (byTime != 0) return byTime
            return compareValues(
                left.page.uuid,
                right.page.uuid
            )
        }
    }

}
