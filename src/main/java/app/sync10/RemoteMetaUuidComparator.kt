/*
 * Sorts remote document metadata in ascending order by the natural ordering of their uuids.
 */
package app.sync10

import app.sync.manifest.Document

class RemoteMetaUuidComparator : Comparator<Document> {
    override fun compare(o: Document, o1: Document): Int {
        return compareValues(o.uuid, o1.uuid)
    }
}
