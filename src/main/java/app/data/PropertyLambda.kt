/*
 * A function type that returns an AiDocument's docUuid for kind 0, and for any other kind ignores
 * p1 and returns Unit.
 */
package app.data

import ai.file.model.AiDocument

class PropertyLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return (p1 as AiDocument).docUuid
            else -> return Unit
        }
    }
}
