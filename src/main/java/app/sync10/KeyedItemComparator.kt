/*
 * Orders documents by uuid via compareValues; a null uuid, if allowed, sorts first.
 */
package app.sync10

import app.sync.manifest.Document

class KeyedItemComparator : Comparator<Document> {
    override fun compare(
        the: Document, that: Document
    ): Int {
        return compareValues(
            the.uuid, that.uuid
        )
    }

}
