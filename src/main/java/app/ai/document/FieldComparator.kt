/*
 * Compares by edit time: mode 0 casts both arguments to AiDocument and uses lastEditTime, and any
 * other mode uses RemotePage.modifiedTime.
 */
package app.ai.document

import ai.file.model.AiDocument
import app.sync.manifest.RemotePage

class FieldComparator(private val mode: Int) : Comparator<Any> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return when (mode) {
            0 -> compareValues((p1 as AiDocument).lastEditTime, (p2 as AiDocument).lastEditTime)
            else -> compareValues((p1 as RemotePage).modifiedTime, (p2 as RemotePage).modifiedTime)
        }
    }
}
