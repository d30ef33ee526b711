/*
 * Builds one sync snapshot for the current account. It reads local state, remote changes and a
 * stored committed snapshot, then merges them and plans how local-only deletions are retired. The
 * run method throws when space mode is on and the quota blocks uploads. It drops the stored
 * snapshot once the remote head moves, which can flag the change set for reset. The helpers turn
 * present remote entries into synced-state updates and into retirement id sets.
 */
package app.sync10

import app.sync.CommitMode
import Sf.SyncStateUpdateDto
import app.sync6.mergeSyncOverlay
import app.sync7.LocalChange
import app.sync7.LocalOnlyDeletionRetirement
import sync.remote.RemoteChange
import sync.remote.RemoteRecord
import sync.remote.RemoteScanStatus
import sync.remote.RemoteSnapshotCodec
import sync.remote.RemoteSyncException
import sync.remote.deduplicated
import app.drive2.DriveStorageQuota
import app.sync8.SyncItem
import app.sync.manifest.Document
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Holds no state of its own; every read, cache and store goes through the executor, so a run
 * reflects whatever that executor currently exposes.
 */
class OpenSnapshotContinuation(
    private val executor: SyncExecutor,
) {
    /**
     * Returns early with the committed snapshot when the commit mode is Committed. Otherwise it
     * starts the local, layout, committed and legacy loads concurrently, so each later await only
     * waits on work already in flight.
     */
    suspend fun run(scope: CoroutineScope): SyncSnapshot {
        val dataSource = executor.remoteDataSource()
        val account = dataSource.account()
        if (executor.state().committedMode == CommitMode.Committed) {
            return executor.openCommittedSnapshot(account)
        }
        var storageQuota: DriveStorageQuota? = null
        if (executor.state().spaceMode || executor.state().recoveryRequired) {
            // Quota is fetched in space mode or when recovery is required, but only space mode
            // turns a blocking quota into an exception; in recovery it is just carried into the
            // result.
            storageQuota = executor.loadStorageQuota(account)
        }
        if (executor.state().spaceMode && storageQuota != null && storageQuota.blocksUploads) {
            executor.clearStorageQuota()
            throw StorageQuotaExceededException()
        }
        // The local record and retirement data are awaited only after the remote steps finish,
        // letting local I/O overlap the remote scan.
        val localSnapshot = scope.async {
            val localRecord = executor.loadLocalRecord()
            Pair(localRecord, executor.localSyncDao.readRetirement())
        }
        val directoryLayout = scope.async { executor.remoteStore.loadDirectoryLayout() }
        val committedSnapshot = scope.async { executor.committedSnapshotLoader(account) }
        val committedLegacyBaseline = scope.async { executor.legacyBaselineLoader(account) }
        val storedCommitted = committedSnapshot.await()
        directoryLayout.await()
        val changePageToken = dataSource.currentHead()
        // The stored snapshot is only reused while it still matches the remote head.
        var committed = if (storedCommitted != null && storedCommitted.changePageToken == changePageToken) {
            storedCommitted
        } else {
            null
        }
        // A null argument makes the data source load without a stored baseline.
        dataSource.loadSnapshot(committed?.snapshot)
        val legacyBaseline = committedLegacyBaseline.await()
        val observedRemoteChanges = executor.loadRemoteChanges(committed, legacyBaseline)
        if (observedRemoteChanges.status != RemoteScanStatus.Complete) {
            val repair = dataSource.repairDirectories()
            require(repair == RemoteScanStatus.Complete) { "sync3 remote directory repair incomplete: $repair" }
        }
        // The head is read again after the scan. A head that moves during the scan therefore
        // counts as moved even if it matched earlier.
        val headToken = dataSource.currentHead()
        val headMoved = storedCommitted != null && storedCommitted.changePageToken != headToken
        // Only a non-blank stored token counts as a stale baseline. For example, stored token t1
        // with head t2 sets both flags, while a blank stored token with head t2 sets only
        // headMoved.
        val staleBaseline = headMoved && storedCommitted != null && !storedCommitted.changePageToken.isNullOrBlank()
        // Reaching this point with committed non-null means the tokens matched before the scan, so
        // the head advanced mid-run and the reused snapshot is discarded.
        if (committed != null && headMoved) {
            dataSource.loadSnapshot(null)
            committed = null
        }
        // A reset also happens when an incomplete scan follows a stored snapshot that had folders
        // or documents, or when the scan still produced changes. An empty stored snapshot with no
        // changes does not force one.
        val resetChanges = staleBaseline ||
            (storedCommitted != null && observedRemoteChanges.status != RemoteScanStatus.Complete &&
                (storedCommitted.snapshot.folders.isNotEmpty() || storedCommitted.snapshot.documents.isNotEmpty() ||
                    observedRemoteChanges.changes.isNotEmpty()))
        val remoteChanges = if (resetChanges) {
            observedRemoteChanges.copy(startPageToken = null)
        } else {
            observedRemoteChanges
        }
        // Synced flags are written to the state store before the restore manager applies them, so
        // both see the same id lists split by entity type.
        val syncStateUpdates = remoteChanges.syncedStateUpdates()
        if (syncStateUpdates.isNotEmpty()) {
            executor.syncStateStore.markSynced(
                syncStateUpdates.filter { it.entityType == "folder" }.map { it.entityId },
                syncStateUpdates.filter { it.entityType == "document" }.map { it.entityId },
            )
            executor.restoreManager.applySyncStates(account, syncStateUpdates)
        }
        val (localRecord, localChanges) = localSnapshot.await()
        // Order matters: the remote read is resolved first, then the local record is applied, then
        // the local changes, each step consuming the previous result.
        val resolvedRead = executor.resolveRemoteRead(committed, remoteChanges)
        val recordRead = executor.applyLocalRecord(resolvedRead, localRecord)
        val remoteRead = executor.applyLocalChanges(recordRead, localChanges)
        val loadResult = dataSource.loadOverlay(remoteChanges, legacyBaseline)
        val mergedView = mergeSyncOverlay(
            remoteRead.remoteRecord,
            loadResult,
            legacyBaseline,
            headToken = headToken,
            fullRead = remoteRead.readMode == CommitMode.Full,
        )
        val remoteView = executor.resolveRemoteView(mergedView, remoteRead.readMode, localRecord)
        val remoteRecord = remoteView.remoteRecord
        var previousDocuments: List<Document> = emptyList()
        // Previous documents are decoded only when there is some local deletion, because only
        // retirement planning uses them. If decoding fails or no committed snapshot survived, the
        // list stays empty.
        if (localChanges.deletedFolderIds.isNotEmpty() || localChanges.deletedDocuments.isNotEmpty() ||
            localChanges.deletedPageIds.isNotEmpty()
        ) {
            val decoded = if (committed != null) {
                try {
                    RemoteSnapshotCodec.decode(committed.snapshot).documents
                } catch (e: RemoteSyncException) {
                    previousDocuments
                }
            } else {
                null
            }
            if (decoded != null) {
                previousDocuments = decoded
            }
        }
        val remoteReadMode = remoteRead.readMode
        val now = executor.clock()
        // This receives the observed changes rather than the reset copy; the two differ only in
        // startPageToken.
        val retirement = planLocalOnlyDeletionRetirement(
            localChanges,
            observedRemoteChanges,
            remoteReadMode,
            remoteRecord,
            previousDocuments,
            now,
        )
        val reconciled = executor.localSyncDao.applyWithRetirement(localRecord, localChanges, retirement)
        // The remote record is cached only after applyWithRetirement returns, so if it throws,
        // nothing is cached.
        executor.remoteRecordCache.save(account, remoteRecord)
        return SyncSnapshot(
            account,
            localRecord,
            reconciled,
            remoteChanges,
            remoteView,
            storageQuota,
            remoteRead.readMode,
            headToken,
            committed == null,
            resetChanges,
        )
    }
}

// Marks every folder and document still present in the change set as synced.
private fun RemoteChange.syncedStateUpdates(): List<SyncStateUpdateDto> {
    // Insertion-ordered sets drop repeated ids while keeping first-seen order. Empty ids are
    // skipped, and a document part contributes its parent document id. All folder updates are
    // emitted before any document update.
    val folderIds = LinkedHashSet<String>()
    val documentIds = LinkedHashSet<String>()
    for (entry in deduplicated()) {
        if (entry.state.isPresent()) {
            when (val item = entry.item) {
                is SyncItem.Folder -> item.id.takeIf { it.isNotEmpty() }?.let { folderIds.add(it) }
                is SyncItem.Document -> item.id.takeIf { it.isNotEmpty() }?.let { documentIds.add(it) }
                is SyncItem.DocumentPart -> item.documentId.takeIf { it.isNotEmpty() }?.let { documentIds.add(it) }
            }
        }
    }
    val updates = ArrayList<SyncStateUpdateDto>(folderIds.size + documentIds.size)
    for (id in folderIds) {
        updates.add(SyncStateUpdateDto("folder", id, "synced", true))
    }
    for (id in documentIds) {
        updates.add(SyncStateUpdateDto("document", id, "synced", true))
    }
    return updates
}

/**
 * Returns an empty retirement when there are no local deletions. It returns a blocked one when the
 * scan reported a missing root.
 */
private fun planLocalOnlyDeletionRetirement(
    localChanges: LocalChange,
    observedRemoteChanges: RemoteChange,
    remoteReadMode: CommitMode,
    remoteRecord: RemoteRecord,
    previousDocuments: List<Document>,
    now: Long,
): LocalOnlyDeletionRetirement {
    val deletedDocuments: Map<String, Long> = localChanges.deletedDocuments
    if (localChanges.deletedFolderIds.isEmpty() && deletedDocuments.isEmpty() && localChanges.deletedPageIds.isEmpty()) {
        return LocalOnlyDeletionRetirement()
    }
    val scanStatus = observedRemoteChanges.status
    if (scanStatus == RemoteScanStatus.MissingRoot) {
        return LocalOnlyDeletionRetirement(blocked = true)
    }
    // Blank ids are skipped, and document parts are ignored here.
    val folderIds = LinkedHashSet<String>()
    val documentIds = LinkedHashSet<String>()
    for (entry in observedRemoteChanges.deduplicated()) {
        if (entry.state.isPresent()) {
            when (val item = entry.item) {
                is SyncItem.Folder -> item.id.takeUnless { it.isBlank() }?.let { folderIds.add(it) }
                is SyncItem.Document -> item.id.takeUnless { it.isBlank() }?.let { documentIds.add(it) }
                is SyncItem.DocumentPart -> Unit
            }
        }
    }
    // What remains are ids the scan saw as present but the resolved remote record lacks. For
    // example, if folder f1 is present in the scan but not in the record, f1 stays.
    folderIds.removeAll(remoteRecord.foldersById.keys)
    documentIds.removeAll(remoteRecord.documentsById.keys)
    val documentsById = LinkedHashMap<String, Document>()
    // Remote documents are inserted after previous ones, so when an id appears in both, the remote
    // version's pages win.
    for (document in previousDocuments) {
        documentsById[document.id] = document
    }
    val remoteDocuments: Iterable<Document> = remoteRecord.documents
    for (document in remoteDocuments) {
        documentsById[document.id] = document
    }
    // Collects page ids of documents that were deleted locally or kept in documentIds above.
    val pageIds = buildSet {
        for ((key, value) in documentsById) {
            if (deletedDocuments.containsKey(key) || documentIds.contains(key)) {
                for (page in value.pages) {
                    add(page.id)
                }
            }
        }
    }
    // 90 days before now.
    val cutoff = if (remoteReadMode == CommitMode.Full && scanStatus == RemoteScanStatus.Complete) {
        now - 7776000000L
    } else {
        null
    }
    val knownFolderIds = remoteRecord.foldersById.keys
    val knownDocumentIds = remoteRecord.documentsById.keys
    // Covers pages of every document in the remote record, independent of the deletion filter used
    // for pageIds.
    val remotePageIds = remoteDocuments.flatMapTo(HashSet()) { document -> document.pages.map { it.id } }
    return LocalOnlyDeletionRetirement(
        folderIds = folderIds,
        documentIds = documentIds,
        pageIds = pageIds,
        cutoff = cutoff,
        knownFolderIds = knownFolderIds,
        knownDocumentIds = knownDocumentIds,
        remotePageIds = remotePageIds,
    )
}
