/*
 * Helpers that create or start a suspend block with a receiver, choosing a wrapper by whether the
 * completion's context is identically h_2.a.
 */
package coroutines.internal

import vd.d_2
import vd.h_2

/**
 * Values that are xd.d_2 give intercepted(); anything else comes back as itself.
 */
public val d_2<*>.intercepted: d_2<*>
    get() = (this as? xd.d_2)?.intercepted() ?: this

public val COROUTINE_SUSPENDED: Any
    get() {
        return wd.a_2.COROUTINE_SUSPENDED
    }

/**
 * An xd.a_2 block creates itself; any other is wrapped so its first resume runs it.
 */
public fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: d_2<T>): d_2<Unit> =
    if (this is xd.a_2) create(receiver, completion)
    else {
        val context = completion.context
        if (context === h_2.a) ReceiverCoroutine(
            this as (Any?, d_2<Any?>) -> Any?,
            completion as d_2<Any?>,
            receiver
        )
        else ReceiverContextCoroutine(
            completion as d_2<Any?>,
            context,
            this as (Any?, d_2<Any?>) -> Any?,
            receiver
        )
    }

public fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R,
    completion: d_2<T>
): Any? {
    val context = completion.context
    val comp = if (context === h_2.a) CompletionCoroutine(completion as d_2<Any?>)
    else ContextCompletionCoroutine(completion as d_2<Any?>, context)
    // Runs the block at once with comp as continuation, returning its direct result.
    return (this as (R, d_2<T>) -> Any?).invoke(receiver, comp)
}
