/*
 * Extends v_2 with the given continuation and context; F returns true for a NativeAdCallback and
 * hands any other throwable to x.
 */
package app.flow

import Vd.v_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ChildCoroutine<T>(continuation: Continuation<T>, context: CoroutineContext) : v_2<T>(continuation, context) {
    override fun F(e: Throwable): Boolean {
        return when (e) {
            is NativeAdCallback -> true
            else -> x(e)
        }
    }
}
