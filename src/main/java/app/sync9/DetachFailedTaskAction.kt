/*
 * Suspend lambda that, while holding the controller's mutex, detaches target from the active slot
 * and reports whether backupChain was set at that moment. Example: if target is active and
 * backupChain is non-null, it clears activeTask and policy, resets status and returns true. If
 * target is no longer active, it returns false and changes nothing.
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
 * Under the controller's mutex, clears [target] from the active slot if it is still active.
 * Returns true when a backup chain was pending at that moment, false otherwise.
 */
internal class DetachFailedTaskAction(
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
        DetachFailedTaskAction(controller, target, completion as Continuation<Any?>)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as DetachFailedTaskAction)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val lock = controller.mutex
            this.mutex = lock
            this.label = 1
            // When lock() suspends, label 1 makes the resumption go straight to the guarded block
            // with the lock held.
            if (lock.lock(this) === suspended) return suspended
        }

        try {
            if (controller.activeTask !== target) return false
            // backupChain is only read here, never cleared, and it is read before the active
            // fields are reset.
            val pendingBackup = if (controller.backupChain != null) 1 else 0
            controller.activeTask = null
            controller.policy = null
            controller.status.updateState(null, false)
            return pendingBackup != 0
        } finally {
            // mutex was stored before locking, so it is released on every return path, including
            // the early false.
            this.mutex?.unlock(null)
        }
    }
}
