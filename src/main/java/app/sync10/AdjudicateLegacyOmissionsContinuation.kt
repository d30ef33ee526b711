/*
 * Holds the state that SyncExecutor.adjudicateLegacyNativeDocOmissions keeps between suspension
 * points. This state covers its timing values, an omission count, the ID sets and maps it builds,
 * and its position in a document iterator. On each resume, invokeSuspend stores the resumed value
 * and flags label. It then calls the executor method again with null for every argument except
 * this object, so the method reads its inputs and progress back from these fields instead of from
 * its parameters.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync10

import app.sync6.SourceAwareRemoteView
import app.sync7.LocalRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [425, 447, 452],
    m = "adjudicateLegacyNativeDocOmissions",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor",
    v = 2
)
class AdjudicateLegacyOmissionsContinuation(
    @JvmField val executor: SyncExecutor,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField
    var startTime: Long = 0

    @JvmField
    var lastCheckTime: Long = 0

    @JvmField
    var timeBudget: Long = 0

    @JvmField
    var omissionCount: Int = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var remoteView: SourceAwareRemoteView? = null

    @JvmField
    var localRecord: LocalRecord? = null

    @JvmField
    var omittedIds: Set<*>? = null

    @JvmField
    var docsById: LinkedHashMap<*, *>? = null

    @JvmField
    var confirmedIds: LinkedHashSet<*>? = null

    @JvmField
    var restoredIds: LinkedHashSet<*>? = null

    @JvmField
    var verdicts: LinkedHashMap<*, *>? = null

    @JvmField
    var docIterator: Iterator<*>? = null

    @JvmField
    var currentDocId: String? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Or-ing Int.MIN_VALUE sets only the sign bit and leaves the lower bits of label as they
        // were; the executor method reads label, so this has to happen before the call.
        label = label or Int.MIN_VALUE
        return executor.adjudicateLegacyNativeDocOmissions(
            null,
            null,
            null,
            this
        )
    }
}
