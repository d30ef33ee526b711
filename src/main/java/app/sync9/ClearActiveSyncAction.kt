/*
 * Takes the controller's mutex, and only if target is still controller.activeTask, clears
 * activeTask and policy and calls status.updateState(null, false). If target has already been
 * replaced by another task, every field is left untouched, so this cleanup never clears a newer
 * task.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync9

import app.coroutine.CoroutineScope
import coroutine.PendingResult
import app.sync.semaphore.DriveLogger
import app.sync10.SyncResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Under the controller's mutex, clears the active task, its policy and the running status,
 * but only if [target] is still the active task.
 */
internal class ClearActiveSyncAction(
    @JvmField val controller: Sync3RunController,
    @JvmField val target: PendingResult<SyncResult>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0

    @JvmField
    var mutex: DriveLogger? = null

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ClearActiveSyncAction(controller, target, completion as Continuation<Any?>)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as ClearActiveSyncAction)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // State 1 means lock() suspended and has now been granted, so execution continues to
            // the guarded block.
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val lock = controller.mutex
            // The lock goes into a field rather than a local, so the finally block can still
            // release it after a suspended lock() resumes in a later call.
            this.mutex = lock
            this.label = 1
            if (lock.lock(this) === suspended) return suspended
        }

        try {
            // Identity comparison: an equal but distinct PendingResult does not match.
            if (controller.activeTask === target) {
                controller.activeTask = null
                controller.policy = null
                controller.status.updateState(null, false)
            }
            return Unit
        } finally {
            this.mutex?.unlock(null)
        }
    }
}
