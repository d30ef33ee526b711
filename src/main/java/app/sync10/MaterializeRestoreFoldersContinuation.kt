/*
 * Carries the state of materializeFoldersForRestore, a helper reached through
 * RestoreApplyDocumentsContinuation, between its suspension points. That state is a folder ID, the
 * remote record, a pending-folder list, ID and parent maps, visited and created ID sets, and the
 * folders created so far. On resume, invokeSuspend keeps the resumed value and sets the sign bit
 * of label. It then calls the static helper again with null for every argument but this object, so
 * the helper rebuilds its progress from these fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync10

import sync.remote.RemoteRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [3445, 3458, 3469, 3476],
    m = "invokeSuspend\$materializeFoldersForRestore",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor\$restoreApplyDocuments\$2",
    v = 2
)
/**
 * Only the completion is passed in; the executor and every other field begin as null or zero and
 * are assigned afterwards.
 */
class MaterializeRestoreFoldersContinuation(completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var executor: SyncExecutor? = null

    @JvmField
    var folderId: String? = null

    @JvmField
    var remoteRecord: RemoteRecord? = null

    @JvmField
    var pendingFolders: ArrayList<*>? = null

    @JvmField
    var folderIdMap: LinkedHashMap<*, *>? = null

    @JvmField
    var parentMap: LinkedHashMap<*, *>? = null

    @JvmField
    var visitedIds: HashSet<*>? = null

    @JvmField
    var createdIds: HashSet<*>? = null

    @JvmField
    var createdFolders: ArrayList<*>? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return RestoreApplyDocumentsContinuation.materializeFoldersForRestore(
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
