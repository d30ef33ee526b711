/*
 * A two-argument suspend lambda that charges a set of missing IDs against the executor's
 * transferBudget for one remote record. create builds a fresh instance holding the same executor
 * and record and stores its first argument as missingIds. invoke runs that instance with Unit.
 * invokeSuspend has two steps: label 0 calls chargeMissing and returns COROUTINE_SUSPENDED if it
 * suspends, and label 1 handles the resume. Both steps finish with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.sync10

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import sync.remote.RemoteRecord

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [4286],
    m = "invokeSuspend",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor\$backupCleanup\$deleteResult\$1",
    v = 2
)
class BackupDeleteResultCollector(
    @JvmField val executor: SyncExecutor,
    @JvmField val remoteRecord: RemoteRecord,
    completion: Continuation<BackupDeleteResultCollector>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0

    @JvmField
    var missingIds: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val backupDeleteResultCollector =
            BackupDeleteResultCollector(executor, remoteRecord, completion as Continuation<BackupDeleteResultCollector>)
        backupDeleteResultCollector.missingIds = value
        return backupDeleteResultCollector as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(
            p1,
            p2 as Continuation<*>
        ) as BackupDeleteResultCollector).invokeSuspend(Result.success<Any?>(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Read before the branch on label; after the resume at label 1 the field has already been
        // cleared, so ids is null there and goes unused.
        val ids = missingIds as Set<*>?
        when (label) {
            0 -> {
                // Rethrows when the lambda was started with a failed result instead of Unit.
                result.getOrThrow()
                val transferBudget = executor.transferBudget
                // Dropping the field means this object no longer refers to the set while
                // chargeMissing runs; the local ids still passes it on.
                missingIds = null
                // Set before the call so that, if chargeMissing suspends, the later resume enters
                // branch 1 instead of charging again.
                label = 1
                if (transferBudget.chargeMissing(ids, remoteRecord, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> {
                // Only surfaces a failure from chargeMissing; on success the lambda falls through
                // to return Unit.
                result.getOrThrow()
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        return Unit
    }
}
