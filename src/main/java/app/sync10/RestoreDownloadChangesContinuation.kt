/*
 * Runs the download half of a restore as a suspend lambda over a pull delta. If the delta upserts
 * no folders and no documents, it returns an empty list at once. Otherwise it runs
 * RestoreApplyDocumentsContinuation inside coroutineScope and passes the resulting outcomes and
 * pending list to executor.applyRestoreResults. It then marks as synced each remote folder whose
 * children are fully present locally, through syncStateStore.applyUpdates. The value of label (0
 * to 3) records which suspension point a resume returns to, and outcomes is saved in a field
 * before each later suspension so it can be returned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.sync10

import app.sync.result.FileResult
import app.sync3.SyncStateUpdateDto
import app.sync5.PullDelta
import app.sync7.LocalChange
import app.sync7.LocalRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import remotetree.RemoteChild
import restore.RestoreOutcome
import sync.remote.RemoteRecord

@kotlin.coroutines.jvm.internal.DebugMetadata(
    f = "SyncExecutor.kt",
    l = [3310, 3321, 3327],
    m = "invokeSuspend",
    c = "pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.transfer.SyncExecutor\$restoreApplyDownload\$2",
    v = 2
)
class RestoreDownloadChangesContinuation(
    @JvmField val changes: PullDelta,
    @JvmField val localChanges: LocalChange,
    @JvmField val localRecord: LocalRecord,
    @JvmField val remoteRecord: RemoteRecord,
    @JvmField val folderId: String,
    @JvmField val storedDocs: List<FileResult>,
    @JvmField val deletedGuids: Set<String>,
    @JvmField val executor: SyncExecutor,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var outcomes: List<*>? = null

    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val restoreDownloadChangesContinuation = RestoreDownloadChangesContinuation(
            changes,
            localChanges,
            localRecord,
            remoteRecord,
            folderId,
            storedDocs,
            deletedGuids,
            executor,
            completion as Continuation<Any?>
        )
        return restoreDownloadChangesContinuation as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(
            p1,
            p2 as Continuation<*>
        ) as RestoreDownloadChangesContinuation).invokeSuspend(Result.success<Any?>(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Starts empty so that, when no restored document or folder is found, applyUpdates still
        // gets called, with an empty list.
        var updates: List<Any?> = emptyList()
        val executor = this.executor
        val outcomes: List<*>
        when (label) {
            // Branch 1 is the resume after coroutineScope suspended; it shares the code below so
            // that both paths handle the Pair the same way.
            0, 1 -> {
                val scopeResult: Any?
                if (label == 0) {
                    result.getOrThrow()
                    val changes = this.changes
                    // Returns the empty updates list directly, without calling applyRestoreResults
                    // or touching syncStateStore.
                    if (changes.upsertFolders.isEmpty() && changes.upsertDocs.isEmpty()) {
                        return updates
                    }
                    // Set before starting the scope so that, if it suspends, the resume lands in
                    // the else branch with the scope's result.
                    label = 1
                    // Built with a null completion and cast to a CoroutineScope receiver lambda;
                    // coroutineScope runs it and finishes only after it and any child coroutines
                    // it launches have completed.
                    val applyDocuments = RestoreApplyDocumentsContinuation(
                        changes,
                        localChanges,
                        localRecord,
                        remoteRecord,
                        folderId,
                        storedDocs,
                        deletedGuids,
                        executor,
                        null
                    ) as suspend CoroutineScope.() -> Any?
                    scopeResult = suspend { coroutineScope(applyDocuments) }.startCoroutineUninterceptedOrReturn(this)
                    if (scopeResult === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } else {
                    result.getOrThrow()
                    // On resume the raw result value is the Pair that the scoped block returned.
                    scopeResult = result.value
                }
                // The first element is the list of restore outcomes and the second the pending
                // list; both go to applyRestoreResults.
                val applied = scopeResult as Pair<*, *>
                outcomes = applied.first as List<*>
                val pending = applied.second as List<*>
                // Saved before the possible suspension so branch 2 can reload the list after
                // applyRestoreResults resumes.
                this.outcomes = outcomes
                label = 2
                if (executor.applyRestoreResults(remoteRecord, outcomes, localChanges, pending, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            2 -> {
                // Reloads the outcomes saved before suspending in applyRestoreResults, then
                // continues to the folder sync-state pass below.
                outcomes = this.outcomes as List<*>
                result.getOrThrow()
            }

            // Resume after applyUpdates suspended: the work is done, so the saved outcomes are
            // returned.
            3 -> {
                val storedOutcomes = this.outcomes
                result.getOrThrow()
                return storedOutcomes
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        val syncStateStore = executor.syncStateStore
        val restoredDocIds = HashSet<String>()
        // Keeps only document outcomes whose ID is also a key in localChanges.documents; for
        // outcomes Document a, Document b and Folder f with document keys {a}, restoredDocIds
        // becomes {a}.
        for (outcome in outcomes) {
            val docId = (outcome as? RestoreOutcome.Document)?.id
            if (docId != null && localChanges.documents.containsKey(docId)) {
                restoredDocIds.add(docId)
            }
        }
        val restoredFolderIds = HashSet<String>()
        // Same filter for folder outcomes against localChanges.folders.
        for (outcome in outcomes) {
            val restoredFolderId = (outcome as? RestoreOutcome.Folder)?.id
            if (restoredFolderId != null && localChanges.folders.containsKey(restoredFolderId)) {
                restoredFolderIds.add(restoredFolderId)
            }
        }
        // When nothing matched, updates stays the empty list from the start.
        if (restoredDocIds.isNotEmpty() || restoredFolderIds.isNotEmpty()) {
            // associateBy keeps the last folder for a repeated ID.
            val localFoldersById = localRecord.folders.associateBy { it.id }
            val folderUpdates = ArrayList<SyncStateUpdateDto>()
            // A remote folder counts as synced once its restored children plus the local ones make up all its children.
            for (remoteFolder in remoteRecord.folders) {
                val restoredChildren = HashSet<ChildRef>()
                // Collects only the children of this remote folder that were restored in this run,
                // by kind: documents are checked against restoredDocIds and folders against
                // restoredFolderIds.
                for (child in remoteFolder.children) {
                    val ref = toChildRef(child)
                    val restored = when (child) {
                        is RemoteChild.Document -> restoredDocIds.contains(child.id)
                        is RemoteChild.Folder -> restoredFolderIds.contains(child.id)
                    }
                    if (restored) {
                        restoredChildren.add(ref)
                    }
                }
                var update: SyncStateUpdateDto? = null
                // Folders with no restored child get no update.
                if (restoredChildren.isNotEmpty()) {
                    val id = remoteFolder.id
                    val localFolder = localFoldersById[id]
                    // The local folder must equal the remote one on name, position, updatedAt,
                    // deleted flag and parentId; any difference leaves update null.
                    if (localFolder != null && localFolder.id == id && localFolder.name == remoteFolder.name &&
                        localFolder.position == remoteFolder.position && localFolder.updatedAt == remoteFolder.updatedAt &&
                        localFolder.deleted == remoteFolder.deleted && localFolder.parentId == remoteFolder.parentId
                    ) {
                        val localChildren = HashSet<ChildRef>()
                        for (child in localFolder.children) {
                            localChildren.add(ChildRef(child.kind, child.id))
                        }
                        // Set equality ignores order. With remote children {D1, D2, F1}, restored
                        // {D1} and local {D2, F1}, merged equals the remote set and the folder is
                        // marked synced; an extra local child D3 would make the sets differ and
                        // give no update.
                        val merged = restoredChildren + localChildren
                        val remoteChildren = HashSet<ChildRef>()
                        for (child in remoteFolder.children) {
                            remoteChildren.add(toChildRef(child))
                        }
                        if (merged == remoteChildren) {
                            val updatedAt = remoteFolder.updatedAt
                            // Both createdAt and updatedAt take the remote folder's updatedAt.
                            update = SyncStateUpdateDto(
                                "folder",
                                remoteFolder.id,
                                "synced",
                                createdAt = updatedAt,
                                updatedAt = updatedAt,
                                name = remoteFolder.name
                            )
                        }
                    }
                }
                if (update != null) {
                    folderUpdates.add(update)
                }
            }
            updates = folderUpdates
        }
        // Saved and label set to 3 before calling applyUpdates, so a suspended call resumes in
        // branch 3 and returns these outcomes.
        this.outcomes = outcomes
        label = 3
        // If applyUpdates completes without suspending, the outcomes are returned at once.
        if (syncStateStore.applyUpdates(folderId, updates, this) !== COROUTINE_SUSPENDED) {
            return outcomes
        }
        return COROUTINE_SUSPENDED
    }
}
