/*
 * Ties a coroutine to its caller's continuation and resumes that continuation with the converted
 * result, either through its interceptor with cancellation or directly on the current thread.
 */
package kotlinx.coroutines.internal

import app.coroutine.BaseCoroutine
import app.coroutine.toState
import coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

open class ScopedCoroutine<in T>(
    @JvmField val continuation: Continuation<T>,
    context: CoroutineContext
) : BaseCoroutine<T>(context, true),
    CoroutineStackFrame {

    open fun onCancelled() {}

    final override val isSyncResumable get(): Boolean = true

    /**
     * The caller is exposed as the parent frame only when it is itself a stack frame.
     */
    final override val callerFrame: CoroutineStackFrame? get() = continuation as? CoroutineStackFrame

    override fun resumeCancellable(result: Any?) {
        val cont = continuation.intercepted()
        cont.resumeCancellableWith(result.toState())
    }

    override fun resumeUndispatched(result: Any?) {
        continuation.resumeWith(result.toState())
    }

}
