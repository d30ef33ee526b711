/*
 * Wraps a primary comparator and breaks its ties between AiDocuments by docUuid, or by relative
 * path when docUuid is empty, giving a deterministic order.
 */
package app.ai.document

import ai.file.model.AiDocument

/** 主比较相等时，以 docUuid（为空时用相对路径）作为次要键比较。 */
class FallbackNameComparator(
    private val delegate: Comparator<Any>
) : Comparator<Any> {
    override fun compare(p1: Any?, p2: Any?): Int {
        val primaryResult = delegate.compare(p1, p2)
        if (primaryResult != 0) {
            return primaryResult
        }
        // On a tie, null or non-AiDocument arguments throw.
        val leftStableKey = (p1!! as AiDocument).docUuid.ifEmpty { p1.getRelativePath() }
        val rightStableKey = (p2!! as AiDocument).docUuid.ifEmpty { p2.getRelativePath() }
        return compareValues(leftStableKey, rightStableKey)
    }
}
