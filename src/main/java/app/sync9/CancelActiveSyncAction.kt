/*
 * Suspend lambda that waits on pending through joinAndAwait. A null pending ends immediately with
 * null, and a completed wait ends with Unit. Each invoke runs a new instance made by create, so no
 * two calls share label state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync9

import app.coroutine.CoroutineScope
import coroutine.PendingResult
import coroutine.joinAndAwait
import app.sync10.SyncResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Waits for the pending active task, if any, to be cancelled and finished.
 */
internal class CancelActiveSyncAction(
    @JvmField val pending: PendingResult<SyncResult>?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        CancelActiveSyncAction(pending, completion as Continuation<Any?>)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as CancelActiveSyncAction)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.throwOnFailure()
                val task = pending ?: return null
                this.label = 1
                // If joinAndAwait completes without suspending, execution falls through to return
                // Unit directly.
                if (task.joinAndAwait(this) === suspended) return suspended
            }
            // On resumption, a failed wait rethrows its exception here instead of returning Unit.
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
