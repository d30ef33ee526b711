/*
 * Compares AiFile items by pageOrder alone, smaller values first.
 */
package app.ai.document

import ai.file.model.AiFile

class AiDocumentKeyComparator : Comparator<AiFile> {

    override fun compare(d1: AiFile, d2: AiFile): Int {
        return compareValues(d1.pageOrder, d2.pageOrder)
    }
}
