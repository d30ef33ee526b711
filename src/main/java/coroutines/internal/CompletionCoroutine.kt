/*
 * Wraps a completion; each resume passes its result to o_2.b and returns it unchanged.
 */
package coroutines.internal

import unsigned.o_2
import vd.d_2

class CompletionCoroutine(completion: d_2<Any?>) : xd.h_2(completion) {

    override fun invokeSuspend(result: Any?): Any? {
        o_2.b(result)
        return result
    }
}
