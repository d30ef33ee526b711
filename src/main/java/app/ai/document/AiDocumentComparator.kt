/*
 * Orders AiFile items by the key comparator first and falls back to createTime only when the keys
 * tie.
 */
package app.ai.document

import ai.file.model.AiFile

class AiDocumentComparator(private val keyComparator: AiDocumentKeyComparator) : Comparator<AiFile> {

    override fun compare(d1: AiFile, d2: AiFile): Int {
        val keyComparison = keyComparator.compare(d1, d2)
        return if (keyComparison != 0) {
            keyComparison
        } else {
            compareValues(d1.createTime, d2.createTime)
        }
    }
}
