/*
 * Runs a block that takes only the continuation: state goes 0 to 1 to 2, the first resume calls
 * block(this), the second returns its result, a third throws.
 */
package coroutines.internal

import io.ktor.utils.io.F_2
import unsigned.o_2
import vd.d_2

class SuspendBlockCoroutine(private val block: (d_2<Any?>) -> Any?)
    : xd.h_2(F_2.a) {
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
        return block(this)
    }
}
