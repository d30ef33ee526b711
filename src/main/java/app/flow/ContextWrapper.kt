/*
 * Wraps a coroutine context and forwards fold, get, minusKey and plus straight to it.
 */
package app.flow

import kotlin.coroutines.CoroutineContext

class ContextWrapper(val context: CoroutineContext, val error: Throwable) : CoroutineContext {

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return context.fold(initial, operation)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return context[key]
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return context.minusKey(key)
    }

    /**
     * Returns the wrapped context's sum, so the result is a plain context rather than a
     * ContextWrapper and the stored error is not carried along.
     */
    override fun plus(other: CoroutineContext): CoroutineContext {
        return context.plus(other)
    }
}
