/*
 * Runs a receiver block once through a three-step state: the first resume calls block(receiver,
 * this), the second returns its result, and a third throws.
 */
package coroutines.internal

import unsigned.o_2
import vd.d_2

class ReceiverCoroutine(
    private val block: (Any?, d_2<Any?>) -> Any?,
    completion: d_2<Any?>?,
    private val receiver: Any?
) : xd.h_2(completion) {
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
