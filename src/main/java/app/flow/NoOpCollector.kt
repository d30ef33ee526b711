/*
 * A continuation with an empty coroutine context whose resumeWith discards every value or
 * exception it receives.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object NoOpCollector : Continuation<Any> {

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any>) {
    }
}
