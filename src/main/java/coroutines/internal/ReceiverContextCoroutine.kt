/*
 * Runs a receiver block inside a continuation with its own context: state 0 calls block(receiver,
 * this), state 1 returns the next result, and any further resume throws.
 */
package coroutines.internal

import unsigned.o_2
import vd.d_2
import vd.g_2

class ReceiverContextCoroutine(
    completion: d_2<Any?>,
    context: g_2,
    private val block: (Any?, d_2<Any?>) -> Any?,
    private val receiver: Any?
) : xd.d_2(completion, context) {
    private var state = 0

    override fun invokeSuspend(result: Any?): Any? {
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("This coroutine had already completed")
            }
            state = 2
            o_2.b(result)
            return result
        }
        state = 1
        o_2.b(result)
        return block(receiver, this)
    }
}
