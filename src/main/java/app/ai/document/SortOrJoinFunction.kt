package app.ai.document

import ai.file.model.MelbeNo
import kotlin.coroutines.CoroutineContext

/**
 * Mode 0 compares two MelbeNo values by createTime; any other mode joins a String with a context
 * element.
 */
class SortOrJoinFunction(private val mode: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (mode) {
            0 -> {
                val a = p1!! as MelbeNo
                val b = p2!! as MelbeNo
                if (a.createTime > b.createTime) 1 else if (a.createTime < b.createTime) -1 else 0
            }

            else -> {
                val a = p1!! as String
                val b = p2!! as CoroutineContext.Element
                // An empty a gives just b's text; otherwise "x" and y give "x, y".
                if (a.isEmpty()) b.toString()
                else "$a, $b"
            }
        }
    }
}
