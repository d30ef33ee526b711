/*
 * Carries the state of admitTargetedRestoreCandidates, a helper called through
 * RestoreApplyDocumentsContinuation, across its suspension points. That state is the executor, the
 * remote record, two candidate maps, the pull delta, and the iterator and index over the
 * candidates. None of these is a constructor parameter; all start empty and are filled in after
 * construction. On resume, invokeSuspend records the result and flags label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync10

import app.sync5.PullDelta
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import sync.remote.RemoteRecord

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [3488, 3489, 3500],
    m = "invokeSuspend\$admitTargetedRestoreCandidates",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor\$restoreApplyDocuments\$2",
    v = 2
)
class AdmitRestoreCandidatesContinuation(completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    @JvmField
    var executor: SyncExecutor? = null

    @JvmField
    var remoteRecord: RemoteRecord? = null

    @JvmField
    var candidateParents: LinkedHashMap<*, *>? = null

    @JvmField
    var candidateIds: LinkedHashMap<*, *>? = null

    @JvmField
    var changes: PullDelta? = null

    @JvmField
    var candidateIterator: Iterator<*>? = null

    @JvmField
    var candidateIndex: Int = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    /**
     * Re-enters the static helper with null for every argument except this continuation, so every
     * value the helper needs must already sit in the fields above.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return RestoreApplyDocumentsContinuation.admitTargetedRestoreCandidates(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            this
        )
    }
}
