/*
 * Saves the state of SyncExecutor.backupCleanup across its suspension points: the candidate and
 * delete-target lists, the remote record, the dry-run flag, a start time and the count of
 * deletions so far. On resume, invokeSuspend stores the resumed value, sets the sign bit of label
 * and calls backupCleanup again with this object. The method then takes its inputs from these
 * fields, since every other argument passed is null or false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync10

import sync.remote.RemoteRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [4276, 4285],
    m = "backupCleanup",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor",
    v = 2
)
class BackupCleanupContinuation(
    @JvmField val executor: SyncExecutor,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField
    var candidates: List<*>? = null

    @JvmField
    var remoteRecord: RemoteRecord? = null

    @JvmField
    var deleteTargets: List<*>? = null

    @JvmField
    var dryRun: Boolean = false

    @JvmField
    var startTime: Long = 0

    @JvmField
    var deletedCount: Int = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return executor.backupCleanup(
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            this
        )
    }
}
