/*
 * Acts as a two-argument function chosen by kind. Kind 0 is a fold step over a coroutine context:
 * it compares each element with the entry under the same key in the stored FileNameUtil's elements
 * and adds one per match, so a fold from 0 equals the element count when every element matches.
 * Other kinds log a retry number and a name taken from the first argument.
 */
package app.flow

import Lc.c0_2
import Oc.c_2
import Qd.E0_2
import Qd.q_2
import Qd.y0_2
import Vd.v_2
import com.moloco.sdk.internal.MolocoLogger
import kotlin.coroutines.CoroutineContext

class FlowCheckFunction(val context: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                var count = p1 as Int
                val element = p2 as CoroutineContext.Element
                val key = element.key
                val currentParent = (context as FileNameUtil).elements[key]
                // For keys other than the one handled below, a mismatch returns Int.MIN_VALUE, so
                // a fold over three elements with one mismatch ends no higher than Int.MIN_VALUE +
                // 2.
                when (key) {
                    y0_2.a_2.a -> {
                        val expectedParent = currentParent as y0_2?
                        // Climb through scope coroutines until the expected parent or a non-scope job is reached
                        var actualParent: y0_2? = element as y0_2
                        while (actualParent != null) {
                            if (actualParent === expectedParent || actualParent !is v_2<*>) break
                            val parentHandle = E0_2.b.get(actualParent) as q_2?
                            actualParent = parentHandle?.parent
                        }
                        // After the climb, anything other than the expected parent throws,
                        // including null when a parent was expected.
                        if (actualParent !== expectedParent) {
                            throw IllegalStateException(
                                "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $actualParent, expected child of $expectedParent.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                            )
                        }
                        // A match adds one only when an expected entry existed; null on both sides
                        // leaves the count as it was.
                        if (expectedParent != null) count + 1 else count
                    }
                    else -> if (element !== currentParent) Int.MIN_VALUE else count + 1
                }
            }
            else -> {
                val params = p1 as c0_2
                val request = p2 as c_2
                MolocoLogger.info("ChunkedMediaDownloader", "Retry attempt #${params.b} for ${params.a.a}")
            }
        }
    }
}
