/*
 * Orders AiDocuments ascending by displayName; other argument types throw ClassCastException.
 */
package app.ai.document

import ai.file.model.AiDocument

class KeyComparator : Comparator<Any> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return compareValues((p1 as AiDocument).displayName, (p2 as AiDocument).displayName)
    }
}
