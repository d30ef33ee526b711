/*
 * Built with an explicit context; each resume passes its result to o_2.b and returns it unchanged.
 */
package coroutines.internal

import unsigned.o_2
import vd.d_2
import vd.g_2

class ContextCompletionCoroutine(completion: d_2<Any?>, context: g_2) :
    xd.d_2(completion, context) {

    override fun invokeSuspend(result: Any?): Any? {
        o_2.b(result)
        return result
    }
}
