/*
 * Runs backup and restore rounds against Drive for one account. A Session bound to one
 * SyncRunPolicy reads the quota, the metadb manifests and the local record into a SyncSnapshot,
 * plans pushes and pulls by comparing edit times and child or page counts, caps the documents of a
 * round, then executes deletes, uploads and downloads in that order. The port methods outside the
 * session re-read either side, collect unreferenced page images and commit the result.
 * SharedPreferences "sync3_remote_state" carries the client id, and the head token and committed
 * document uuids per account, between runs. A commitRemoteState call writes the head that makes
 * later snapshots non-dirty.
 */
package app.sync9

import android.content.Context
import app.drive.sync.DriveMediaContent
import app.drive.sync.createFileCoroutine
import app.drive.sync.createFolderCoroutine
import app.drive.sync.deleteBatchCoroutine
import app.drive.sync.downloadFileCoroutine
import app.drive.sync.findFileContinuation
import app.drive.sync.startPageTokenContinuation
import app.drive2.DriveStorageQuota
import app.sync.CommitMode
import app.sync.NetworkConnectivityMonitor
import app.sync.SyncRunPolicy
import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild
import app.sync.manifest.RemotePage
import app.sync.remote.RemoteDoc
import app.sync.remote.RemoteFolder
import app.sync.remote.RemoteGraph
import app.sync.remote.sameManifest
import app.sync10.CleanupResult
import app.sync3.SyncStateUpdateDto
import app.sync4.SyncSnapshotMeta
import app.sync10.DocResult
import app.sync10.DriveStorageFullException
import app.sync10.FolderResult
import app.sync10.PageCursor
import app.sync10.SyncItemCount
import app.sync10.SyncLocalChanges
import app.sync10.SyncLocalDoc
import app.sync10.SyncLocalRecord
import app.sync10.SyncResult
import app.sync10.SyncSnapshot
import app.sync5.ChangeReason
import app.sync5.SyncDelta
import app.sync5.SyncPullPlan
import app.sync5.SyncPushChange
import app.sync5.SyncPushPlan
import app.sync6.LegacyAbsenceState
import app.sync6.LegacyLiveBaseline
import app.sync6.SourceAwareRemoteView
import app.sync6.buildRemoteView
import app.sync7.DocumentCheckpoint
import app.sync7.FolderCheckpoint
import app.sync7.LocalBlob
import app.sync7.LocalChange
import app.sync7.LocalDoc
import app.sync7.LocalFolder
import app.sync7.LocalFolderChildType
import app.sync7.LocalRecord
import app.sync7.LocalRecordManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import app.sync.errors.isDriveStorageFull
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lorbetor.PullBlob
import pdf.scanner.scannerapp.free.pdfscanner.R
import sync.progress.SyncProgressStore

/** The engine SyncOrchestrator runs its rounds through. */
interface SyncTaskPort {
    /**
     * Each call gives a session whose backup and restore flags decide what planDelta plans.
     */
    fun openSession(policy: SyncRunPolicy): SyncSession
    suspend fun refreshSnapshot(snapshot: SyncSnapshot): SyncSnapshot
    suspend fun fetchMissingDocuments(view: SourceAwareRemoteView): RemoteGraph
    suspend fun pullChanges(view: SourceAwareRemoteView, pageToken: String, baseline: LegacyLiveBaseline?): PulledChanges
    /**
     * A fingerprint of the local record; hasLocalStateChanged compares two of them.
     */
    suspend fun readLocalState(): Int
    suspend fun finalizeRemoteState(
        state: SourceAwareRemoteView,
        pushedFolderUuids: Set<String>,
        retainedDocUuids: Set<String>,
        newBlobIds: Set<String>,
    ): SourceAwareRemoteView
    suspend fun collectGarbage(remote: SourceAwareRemoteView, orphanDocUuids: Set<String>): GcOutcome
    suspend fun applyLocalDeletes(folderUuids: Set<String>, docUuids: Set<String>)
    suspend fun commitRemoteState(googleId: String, remote: SourceAwareRemoteView, pageToken: String, clientId: String)
}

/** The rounds of one policy: read both sides, plan, cut the round to size, run it. */
interface SyncSession {
    suspend fun loadSnapshot(): SyncSnapshot
    suspend fun planDelta(snapshot: SyncSnapshot): SyncDelta
    suspend fun prepareRound(snapshot: SyncSnapshot, delta: SyncDelta): PreparedRound
    suspend fun execute(snapshot: SyncSnapshot, delta: SyncDelta): SyncResult
}

/**
 * As filled by prepareRound here, the expected uuids leave out delete intents, and truncated tells
 * the caller that some documents were held back for a later round.
 */
data class PreparedRound(
    val snapshot: SyncSnapshot,
    val delta: SyncDelta,
    val expectedDocUuids: Set<String>,
    val expectedFolderUuids: Set<String>,
    val truncated: Boolean,
    val requiresFullCommit: Boolean,
)

/**
 * changed is true when the newly read manifests differ from the view's graph by sameManifest; this
 * runner always reports CommitMode.Incremental.
 */
data class PulledChanges(
    val remote: SourceAwareRemoteView,
    val changed: Boolean,
    val pageCursor: PageCursor,
    val mode: CommitMode,
    val clientId: String,
)

/**
 * error keeps the first IOException hit while deleting; remote comes back as it went in.
 */
data class GcOutcome(val remote: SourceAwareRemoteView, val cleanup: CleanupResult, val error: Throwable?)

/**
 * The policy of the next round, or null when the cycle is done: the first round always runs, later
 * ones while the Drive copy moved or, for backup, while local edits are left.
 */
internal fun nextRoundPolicy(
    policy: SyncRunPolicy,
    firstRound: Boolean,
    restoreIntentUuids: Set<String>,
    needsAnotherRound: Boolean,
    localEditPending: Boolean,
    localStateChanged: Boolean,
    dirty: Boolean,
): SyncRunPolicy? = when {
    firstRound -> policy
    needsAnotherRound -> policy
    /**
     * For a restore-only policy local edits never extend the cycle: runBackup false with
     * localEditPending true gives null unless needsAnotherRound is set.
     */
    policy.runBackup && (localEditPending || localStateChanged) -> policy
    else -> null
}

/**
 * Any difference counts as a change, e.g. 17 and 42; equal values are read as unchanged.
 */
internal fun hasLocalStateChanged(before: Int, after: Int): Boolean = before != after

/** The uuid of a document restored from Drive; null for other local changes. */
internal fun restoreUuidOf(change: LocalChange.Doc): String? = change.uuid.takeIf { change.restored }

/**
 * Backup and restore against Drive. Layout: "<app name>" holding "Origin" and "Result" (page
 * images) and "metadb" (doc_<uuid>.json and folder_<uuid>.json manifests, appProperties sync3Type,
 * sync3Uuid and, for documents, sync3Folder).
 */
internal class SyncTaskRunner(
    private val context: Context,
    private val googleId: String,
    private val repositories: Sync3Repositories,
    private val progressStore: SyncProgressStore,
    private val recordSpaceUsed: (String, Long) -> Unit,
    private val setQuota: (String, DriveStorageQuota) -> Unit,
    private val invalidateConnectivity: () -> Unit,
    private val networkMonitor: NetworkConnectivityMonitor,
) : SyncTaskPort {
    private val remoteManager = SyncRepositoryFactory.createRepository(context, googleId)
    /**
     * Read through remoteManager on every access, so each use sees the driveClient it holds at
     * that moment.
     */
    private val client get() = remoteManager.driveClient
    private val local = LocalRecordManager(context, googleId, repositories.remote(), repositories.pendingStore)
    /**
     * Holds client_id, head_<googleId> (the changes token of the last commit) and docs_<googleId>
     * (the document uuids that commit left on Drive).
     */
    private val state = context.getSharedPreferences("sync3_remote_state", Context.MODE_PRIVATE)
    /**
     * Generated on first use and stored at once, so every later runner reads the same id back.
     */
    private val clientId: String = state.getString("client_id", null)
        ?: UUID.randomUUID().toString().also { state.edit().putString("client_id", it).apply() }
    /**
     * The three Drive folder ids, resolved by dirs() on first use and reused for the rest of this
     * runner's life.
     */
    private var dirs: DriveDirs? = null

    private class DriveDirs(val origin: String, val result: String, val meta: String)

    override fun openSession(policy: SyncRunPolicy): SyncSession = Session(policy)

    /**
     * Nothing is cached in a session; each step works from the snapshot and delta it is handed.
     */
    private inner class Session(val policy: SyncRunPolicy) : SyncSession {
        /**
         * The quota is fetched and stored before any listing, so a full Drive stops a backup
         * early, while a restore-only policy carries on even when the quota is exceeded.
         */
        override suspend fun loadSnapshot(): SyncSnapshot = withContext(Dispatchers.IO) {
            val quota = remoteManager.fetchQuota()
            networkMonitor.deleteCategory()
            setQuota(googleId, quota)
            if (policy.runBackup && quota.isQuotaExceeded) {
                invalidateConnectivity()
                throw DriveStorageFullException()
            }
            // Starting from RemoteGraph.EMPTY makes every manifest in metadb be downloaded.
            val graph = readRemoteGraph(RemoteGraph.EMPTY)
            // No stored head means this account has never been committed, which marks the snapshot
            // dirty.
            val head = state.getString("head_$googleId", null)
            val record = loadLocal()
            // localState is the record's hashCode, the same fingerprint readLocalState and
            // refreshSnapshot produce, so later rounds can compare them.
            SyncSnapshot(
                googleId = googleId,
                clientId = clientId,
                mode = policy.remoteReadMode,
                dirty = head == null,
                advanceToken = policy.remoteReadMode != CommitMode.Committed,
                pageCursor = PageCursor(client.startPageTokenContinuation()),
                remote = buildRemoteView(graph, head, null, emptySet(), null, clientId, false),
                localRecord = localRecord(record),
                localState = record.hashCode(),
            )
        }

        /** Push what is new or edited here; pull what Drive has and this device lacks. */
        override suspend fun planDelta(snapshot: SyncSnapshot): SyncDelta {
            // Documents and folders are matched by uuid against the manifests of the snapshot's
            // graph.
            val graph = snapshot.graph
            val record = snapshot.localRecord
            val folderUuidByPath = record.folders.associate { it.relativePath to it.folderUuid }
            // A folder is pushed when Drive has no manifest for it, or the manifest is older or
            // lists a different number of children: remote time 100 against local 120 pushes, 120
            // against 120 with 3 children on each side does not.
            val pushFolders = if (!policy.runBackup) emptyList() else record.folders.filter { folder ->
                graph.foldersById[folder.folderUuid]?.meta?.let { it.lastEditTime < folder.lastEditTime || it.children.size != folder.children.size } ?: true
            }.map { SyncPushChange(it.folderUuid, ChangeReason.LocalChanged) }
            // Documents follow the folder rule with pages; the parent folder is the local folder
            // whose relativePath equals the document's parentPath, else the root folder uuid.
            val pushDocs = if (!policy.runBackup) emptyList() else record.docs.filter { doc ->
                graph.docsById[doc.uuid]?.meta?.let { it.lastEditTime < doc.doc.lastEditTime || it.pages.size != doc.pages.size } ?: true
            }.map { SyncPushChange(it.uuid, ChangeReason.LocalChanged, folderUuidByPath[it.doc.parentPath] ?: RemoteGraph.ROOT_FOLDER_UUID) }
            val localDocs = record.docs.mapTo(HashSet()) { it.uuid }
            val localFolders = record.folders.mapTo(HashSet()) { it.folderUuid }
            val wanted = policy.restoreDocUuids
            val retired = local.readRetirement()
            // A document deleted here only (its cloud copy kept) comes back only when asked for.
            val pullDocs = if (!policy.runRestore) emptyList() else graph.docs.filter {
                // Without a selection, every live manifest missing here is pulled unless it was
                // deleted here only; with wanted {a}, only a is pulled, even when it was deleted
                // here only.
                !it.isDeleted && it.meta != null && it.uuid !in localDocs && (wanted == null && it.uuid !in retired.localOnlyDeletedDocs || wanted != null && it.uuid in wanted)
            }.map { it.uuid }
            // Folders are planned only for a full restore; a selective restore gets its folders in
            // pull(), from those holding the planned documents.
            val pullFolders = if (!policy.runRestore || wanted != null) emptyList() else graph.folders.filter {
                !it.isDeleted && it.meta != null && it.uuid !in localFolders
            }.map { it.uuid }
            // Deletes queued with the cloud copy (sync_operation) go out with the backup.
            val deleteFolders = if (!policy.runBackup) emptyList() else retired.deletedFolders.keys.filter { it !in localFolders }.map { SyncPushChange(it, ChangeReason.LocalDeleteIntent) }
            // A delete intent goes out only while its uuid is absent locally, so a queued uuid
            // that exists here again is not deleted on Drive.
            val deleteDocs = if (!policy.runBackup) emptyList() else retired.deletedDocs.keys.filter { it !in localDocs }.map { SyncPushChange(it, ChangeReason.LocalDeleteIntent) }
            // Delete intents follow the edits in each list, which matters for the per-round cap in
            // prepareRound.
            return SyncDelta(SyncPushPlan(pushFolders + deleteFolders, pushDocs + deleteDocs), SyncPullPlan(pullFolders, pullDocs, emptyList()))
        }

        override suspend fun prepareRound(snapshot: SyncSnapshot, delta: SyncDelta): PreparedRound {
            // Only documents are capped: with 25 edited documents and 3 delete intents the round
            // takes the first 20 edits, the intents wait behind the remaining edits, and truncated
            // is true; folders all go in every round.
            val docs = delta.push.docs.take(MAX_DOCS_PER_ROUND)
            return PreparedRound(
                snapshot = snapshot,
                delta = delta.copy(push = delta.push.copy(docs = docs)),
                expectedDocUuids = docs.filter { it.reason != ChangeReason.LocalDeleteIntent }.mapTo(LinkedHashSet()) { it.uuid },
                expectedFolderUuids = delta.push.folders.filter { it.reason != ChangeReason.LocalDeleteIntent }.mapTo(LinkedHashSet()) { it.uuid },
                truncated = docs.size < delta.push.docs.size,
                requiresFullCommit = false,
            )
        }

        /**
         * Order inside a round: Drive deletes, folder and document uploads, used-space report,
         * downloads, then the restore page's rows.
         */
        override suspend fun execute(snapshot: SyncSnapshot, delta: SyncDelta): SyncResult = withContext(Dispatchers.IO) {
            val record = snapshot.localRecord
            val graph = snapshot.graph
            // Delete intents: their manifests leave metadb, a document's page images go with it.
            val deletedIds = delta.push.folders.filter { it.reason == ChangeReason.LocalDeleteIntent }.mapNotNull { graph.foldersById[it.uuid]?.metaFileId } +
                delta.push.docs.filter { it.reason == ChangeReason.LocalDeleteIntent }.mapNotNull { graph.docsById[it.uuid] }.flatMap { it.blobFileIds + it.metaFileId }
            // Empty ids are dropped, and the batch call is skipped entirely when nothing is left.
            deletedIds.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }?.let { deleteBatchCoroutine(client, it) }
            val (folderResults, docResults) = try {
                // A change with no matching local record yields no result, so folder delete
                // intents, having no local folder, add nothing here.
                delta.push.folders.mapNotNull { change ->
                    record.folders.firstOrNull { it.folderUuid == change.uuid }?.let { pushFolder(it, graph) }
                } to delta.push.upsertDocs.mapNotNull { change ->
                    record.docs.firstOrNull { it.uuid == change.uuid }?.let { pushDoc(it.doc, change.folderUuid, graph) }
                }
            } catch (e: IOException) {
                // Drive refused an upload because its storage is full: the path of a full quota read.
                if (!e.isDriveStorageFull()) throw e
                // The same outcome as an exceeded quota in loadSnapshot, so callers handle both
                // storage-full paths alike.
                invalidateConnectivity()
                throw DriveStorageFullException()
            }
            // Used space is measured again only when something was pushed this round.
            if (folderResults.isNotEmpty() || docResults.isNotEmpty()) {
                recordSpaceUsed(googleId, remoteManager.calculateUsedBytes())
            }
            // The pull runs after the uploads, on the graph read at snapshot time.
            val pulled = pull(graph, delta.pull)
            recordRestoreStates(graph, record, delta, pulled)
            // localCount comes from the snapshot's record, taken before this round's pull; its
            // page count is the sum over documents, e.g. documents of 3 and 4 pages give 7.
            SyncResult.create(
                localCount = SyncItemCount(record.folders.size, record.docs.size, record.docs.sumOf { it.pages.size }),
                folderResults = folderResults,
                documentResults = docResults,
                // Restored folders are reported through localChanges; PullResult counts FolderSuccess as failed.
                pullDownloadResults = pulled.filterNot { it is lorbetor.SyncResult.FolderSuccess },
                plannedDownloadFolderCount = delta.pull.folders.size,
                plannedDownloadDocCount = delta.pull.docs.size,
            ).copy(
                localChanges = SyncLocalChanges(
                    folders = pulled.filterIsInstance<lorbetor.SyncResult.FolderSuccess>().map { it.uuid },
                    docs = pulled.filterIsInstance<lorbetor.SyncResult.DocumentSuccess>().map { LocalChange.Doc(it.uuid, true) },
                ),
            )
        }
    }

    /**
     * Only the local side is re-read; the remote view and page cursor of the snapshot are kept.
     */
    override suspend fun refreshSnapshot(snapshot: SyncSnapshot): SyncSnapshot {
        val record = loadLocal()
        return snapshot.copy(localRecord = localRecord(record), localState = record.hashCode())
    }

    /**
     * Passing the view's graph as known downloads only manifests it lacks; the returned graph
     * holds those new items alone, not a merge with the old ones.
     */
    override suspend fun fetchMissingDocuments(view: SourceAwareRemoteView): RemoteGraph =
        withContext(Dispatchers.IO) { readRemoteGraph(view.graph) }

    override suspend fun pullChanges(
        view: SourceAwareRemoteView,
        pageToken: String,
        baseline: LegacyLiveBaseline?,
    ): PulledChanges = withContext(Dispatchers.IO) {
        // Reads all of metadb again so the comparison below sees every manifest, edited ones
        // included.
        val graph = readRemoteGraph(RemoteGraph.EMPTY)
        PulledChanges(
            remote = buildRemoteView(
                graph, view.head, view.liveBaseline, view.legacyIds, baseline, clientId,
                view.absenceState == LegacyAbsenceState.Confirmed,
            ),
            changed = !sameManifest(view.graph, graph),
            pageCursor = PageCursor(client.startPageTokenContinuation()),
            mode = CommitMode.Incremental,
            clientId = clientId,
        )
    }

    /**
     * Loads the same record a snapshot reads, so the value matches a snapshot's localState when
     * nothing changed.
     */
    override suspend fun readLocalState(): Int = loadLocal().hashCode()

    /**
     * Only the document list changes: docs a, b and c with retained {a, c} leave a and c, while
     * folders and the rest of the view stay as they are.
     */
    override suspend fun finalizeRemoteState(
        state: SourceAwareRemoteView,
        pushedFolderUuids: Set<String>,
        retainedDocUuids: Set<String>,
        newBlobIds: Set<String>,
    ): SourceAwareRemoteView =
        state.copy(graph = state.graph.copy(docs = state.graph.docs.filter { it.uuid in retainedDocUuids }))

    /** Deletes the page images on Drive that no document of [remote] points at any more. */
    override suspend fun collectGarbage(remote: SourceAwareRemoteView, orphanDocUuids: Set<String>): GcOutcome =
        withContext(Dispatchers.IO) {
            // Only live documents hold page images in use, so the images of deleted documents
            // count as unreferenced.
            val referenced = remote.graph.docs.filter { !it.isDeleted }.flatMapTo(HashSet()) { it.blobFileIds }
            val dirs = dirs()
            // Only Origin and Result are scanned; manifests in metadb are never removed here.
            val found = (client.listChildren(dirs.origin) + client.listChildren(dirs.result)).map { it.id }
            val unreferenced = found.filter { it !in referenced }
            val deleted = LinkedHashSet<String>()
            var error: Throwable? = null
            val drive = client.drive()
            // Deleting file by file lets one failure leave the others going; only IOException is
            // caught, anything else ends the whole collection.
            for (id in unreferenced) {
                try {
                    drive.files().delete(id).execute()
                    deleted += id
                } catch (e: IOException) {
                    error = error ?: e
                }
            }
            // The cleanup result records what was listed, what was unreferenced and what was
            // actually deleted, so failed ids are those in the second but not the third.
            GcOutcome(remote, CleanupResult.of(found, unreferenced, deleted), error)
        }

    /** The delete intents pushed this cycle are done: drop them from the operation queue. */
    override suspend fun applyLocalDeletes(folderUuids: Set<String>, docUuids: Set<String>) {
        // Queued operations are removed by type for the uuids given; both kinds are cleared
        // through folderDao.
        val operations = repositories.remote().folderDao
        // Calls are skipped for empty sets.
        if (folderUuids.isNotEmpty()) operations.deleteByUuids(googleId, "delete_remote_folder", folderUuids.toList())
        if (docUuids.isNotEmpty()) operations.deleteByUuids(googleId, "delete_remote_document", docUuids.toList())
    }

    /**
     * Stores the changes token and the documents the Drive copy now holds for the account, and the
     * committed manifests (sync_snapshot_meta) the delete dialogs' cloud-copy check reads.
     */
    override suspend fun commitRemoteState(googleId: String, remote: SourceAwareRemoteView, pageToken: String, clientId: String) {
        // The head stored here makes the next loadSnapshot non-dirty, and the docs set is what
        // localRecord marks as committed.
        state.edit()
            .putString("head_$googleId", pageToken)
            .putStringSet("docs_$googleId", remote.graph.docs.filter { !it.isDeleted }.mapTo(HashSet()) { it.uuid })
            .apply()
        // The size is the UTF-8 byte length of the JSON, e.g. a one-character "é" counts 2.
        fun row(type: String, uuid: String, fileId: String, editTime: Long, json: String) =
            SyncSnapshotMeta(googleId, type, uuid, fileId, json.toByteArray().size.toLong(), "", editTime, json, "", "", "", "", "", 0L, 0L, 0L, 0L, 0L)
        // Only live manifests that parsed into a meta become rows, folders first and then
        // documents.
        val metas = remote.graph.folders.filter { !it.isDeleted && it.meta != null }.mapTo(ArrayList()) { row("folder", it.uuid, it.metaFileId, it.meta!!.lastEditTime, it.meta.toJson()) }
        remote.graph.docs.filter { !it.isDeleted && it.meta != null }.mapTo(metas) { row("doc", it.uuid, it.metaFileId, it.meta!!.lastEditTime, it.meta.toJson()) }
        repositories.database.snapshotDao.replaceAndAdvanceToken(googleId, metas, ArrayList(), pageToken, clientId, System.currentTimeMillis(), null, emptyList(), false)
    }

    /**
     * The restore page's rows: documents Drive holds and this device lacks are restorable (marked
     * when deleted here only), the ones pulled this round are restored.
     */
    private suspend fun recordRestoreStates(graph: RemoteGraph, record: SyncLocalRecord, delta: SyncDelta, pulled: List<lorbetor.SyncResult>) {
        // here is the record from before this round's pull, so restored documents are not in it
        // and are kept apart through restored.
        val localOnly = local.readRetirement().localOnlyDeletedDocs
        val restored = pulled.filterIsInstance<lorbetor.SyncResult.DocumentSuccess>().mapTo(HashSet()) { it.uuid }
        val here = record.docs.mapTo(HashSet()) { it.uuid }
        val deleting = delta.push.docs.filter { it.reason == ChangeReason.LocalDeleteIntent }.mapTo(HashSet()) { it.uuid }
        fun row(doc: RemoteDoc, status: String) = SyncStateUpdateDto(
            "document", doc.uuid, status, remoteEditTime = doc.meta!!.lastEditTime, displayName = doc.meta.displayName,
            pageCount = doc.meta.pages.size, locallyDeleted = doc.uuid in localOnly,
        )
        // Documents being deleted this round are left out of both row kinds.
        val live = graph.docs.filter { !it.isDeleted && it.meta != null && it.uuid !in deleting }
        // Restorable rows are the live documents neither here nor restored now; those deleted here
        // only carry locallyDeleted.
        repositories.stateStore.clearStaleRecords(googleId, live.filter { it.uuid !in here && it.uuid !in restored }.map { row(it, "restorable") })
        repositories.stateStore.insertRecords(googleId, live.filter { it.uuid in restored }.map { row(it, "restored") })
    }

    /**
     * A missing local state is treated as an empty record.
     */
    private suspend fun loadLocal(): LocalRecord = local.loadState() ?: LocalRecord(ArrayList(), ArrayList())

    private fun localRecord(record: LocalRecord): SyncLocalRecord {
        // Documents not in the last committed set are marked uncommitted, so all of them are
        // uncommitted before the first commit.
        val committed = state.getStringSet("docs_$googleId", emptySet()).orEmpty()
        return SyncLocalRecord(record.folders, record.docs.map { SyncLocalDoc(it, it.docUuid in committed) })
    }

    /**
     * The app-name folder is looked up at the top level (no parent), and each folder is created
     * when the lookup finds nothing.
     */
    private suspend fun dirs(): DriveDirs = dirs ?: run {
        val root = folderId(context.getString(R.string.app_name), null)
        DriveDirs(folderId("Origin", root), folderId("Result", root), folderId("metadb", root)).also { dirs = it }
    }

    private suspend fun folderId(name: String, parent: String?): String {
        // Single quotes in the name are escaped for the Drive query; a parent restricts the match
        // to that folder.
        val query = "name = '${name.replace("'", "\\'")}' and mimeType = 'application/vnd.google-apps.folder' and trashed = false" +
            (parent?.let { " and '$it' in parents" } ?: "")
        return client.findFileContinuation(query, parent)?.id ?: createFolderCoroutine(name, parent, emptyMap(), client).id
    }

    /**
     * Reads the whole file content as UTF-8 text.
     */
    private suspend fun readText(fileId: String): String {
        val drive = client.drive()
        return drive.files().get(fileId).executeMediaAsInputStream().use { String(it.readBytes(), Charsets.UTF_8) }
    }

    /** The manifests in metadb, reading only items [known] does not hold yet. */
    private suspend fun readRemoteGraph(known: RemoteGraph): RemoteGraph {
        val folders = ArrayList<RemoteFolder>()
        val docs = ArrayList<RemoteDoc>()
        // Files without a sync3Uuid property are skipped, and types other than the two manifest
        // kinds are ignored.
        for (file in client.listChildren(dirs().meta)) {
            val uuid = file.appProperties["sync3Uuid"] ?: continue
            when (file.appProperties["sync3Type"]) {
                "folder_meta" -> if (uuid !in known.foldersById) {
                    folders += RemoteFolder(uuid, file.id, Folder.FolderParser.fromJson(readText(file.id)))
                }
                "doc_meta" -> if (uuid !in known.docsById) {
                    // The document's folder comes from the sync3Folder property, or an empty
                    // string when it is absent.
                    docs += RemoteDoc.of(Document.DocumentParser.fromJson(readText(file.id)), file.appProperties["sync3Folder"].orEmpty(), file.id)
                }
            }
        }
        return RemoteGraph(folders, docs)
    }

    /** Writes a manifest: updates [fileId] when the Drive copy has one, else creates it in metadb. */
    private suspend fun writeMeta(name: String, json: String, fileId: String?, properties: Map<String, String>): Boolean {
        val bytes = json.toByteArray(Charsets.UTF_8)
        val content = DriveMediaContent(name, bytes.size.toLong()) { bytes.inputStream() }
        // An empty fileId is treated like none, and the file is then looked up by name inside
        // metadb.
        val existing = fileId?.takeIf { it.isNotEmpty() }
            ?: client.findFileContinuation("name = '$name' and trashed = false and '${dirs().meta}' in parents", dirs().meta)?.id
        if (existing == null) {
            createFileCoroutine(name, content, dirs().meta, null, properties, client)
            return true
        }
        val drive = client.drive()
        // Updating sets the content and the given appProperties on the existing file.
        content.consume { media ->
            drive.files().update(existing, com.google.api.services.drive.model.File().setAppProperties(properties), media).execute()
        }
        return false
    }

    /** A page image: the Drive file already holding these bytes, else a new upload into [parent]. */
    private suspend fun upload(blob: LocalBlob, parent: String, previous: Map<String, Blob>, uploaded: MutableList<Blob>): Blob {
        // A page whose bytes match one from the document's previous Drive version reuses that file
        // and is not added to uploaded; only new bytes are uploaded.
        previous[blob.md5]?.let { return it }
        val file = File(blob.path)
        val created = createFileCoroutine(
            file.name,
            DriveMediaContent(file.name, blob.sizeBytes) { FileInputStream(file) },
            parent,
            null,
            mapOf("sync3Type" to "blob"),
            client,
        )
        return Blob(created.id, blob.md5, blob.sizeBytes).also { uploaded += it }
    }

    private suspend fun pushDoc(doc: LocalDoc, folderUuid: String, graph: RemoteGraph): DocResult {
        val dirs = dirs()
        val old = graph.docsById[doc.docUuid]
        // Keys are md5 sums over both images of every previous page; for duplicate sums the last
        // blob wins.
        val previous = old?.meta?.pages.orEmpty().flatMap { listOfNotNull(it.origin, it.result) }.associateBy { it.md5sum }
        val uploaded = ArrayList<Blob>()
        val pages = doc.pages.map { page ->
            RemotePage(
                page.fileUuid, page.fileName, page.displayName, page.pageOrder, page.createTime, page.lastEditTime,
                page.note, page.aiFileType, page.cropDataJson, page.filterDataJson, page.ocrResultJson,
                page.origin?.let { upload(it, dirs.origin, previous, uploaded) },
                page.result?.let { upload(it, dirs.result, previous, uploaded) },
                page.experienceTag, page.otherJson,
            )
        }
        val meta = Document(
            doc.docUuid, doc.displayName, doc.createTime, doc.lastEditTime, doc.pinnedTime, doc.pdfPageSizeType,
            doc.pdfPageOrientationType, doc.sharedTag, pages, doc.otherJson,
        )
        // The manifest is written after all page images exist, so it only names files already on
        // Drive.
        val created = writeMeta(
            "doc_${doc.docUuid}.json", meta.toJson(), old?.metaFileId,
            mapOf("sync3Type" to "doc_meta", "sync3Uuid" to doc.docUuid, "sync3Folder" to folderUuid),
        )
        // skippedBlobCount counts the distinct referenced files that were reused, e.g. 5
        // referenced with 2 uploaded gives 3.
        val referenced = pages.flatMapTo(LinkedHashSet()) { listOfNotNull(it.origin?.fileId, it.result?.fileId) }
        return DocResult.DocSuccess(
            docUuid = doc.docUuid,
            pageCount = pages.size,
            uploadedBlobs = uploaded,
            referencedBlobFileIds = referenced,
            checkpoint = DocumentCheckpoint(doc.docUuid, doc.lastEditTime, LinkedHashMap(doc.pages.associate { it.fileUuid to it.lastEditTime }), false),
            remoteMeta = meta,
            skippedBlobCount = referenced.size - uploaded.size,
            createdMeta = created,
        )
    }

    /**
     * The manifest is always written; the graph only supplies the existing file id to update.
     */
    private suspend fun pushFolder(folder: LocalFolder, graph: RemoteGraph): FolderResult {
        val meta = Folder(
            folder.folderUuid, folder.displayName, folder.createTime, folder.lastEditTime, folder.pinnedTime,
            folder.children.map {
                // Every child that is not a SUBFOLDER becomes a document child.
                if (it.type == LocalFolderChildType.SUBFOLDER) FolderChild.SubfolderChild(it.uuid) else FolderChild.DocumentChild(it.uuid)
            },
            folder.otherJson,
        )
        writeMeta(
            "folder_${folder.folderUuid}.json", meta.toJson(), graph.foldersById[folder.folderUuid]?.metaFileId,
            mapOf("sync3Type" to "folder_meta", "sync3Uuid" to folder.folderUuid),
        )
        return FolderResult.FolderSuccess(folder.folderUuid, FolderCheckpoint(folder.folderUuid, folder.lastEditTime), meta)
    }

    /**
     * Restores the planned documents with their page images, and the folders planned or holding
     * them, through LocalRecordManager.
     */
    private suspend fun pull(graph: RemoteGraph, plan: SyncPullPlan): List<lorbetor.SyncResult> {
        // Planned documents missing from the graph or without a parsed manifest are dropped.
        val docs = plan.docs.mapNotNull { graph.docsById[it]?.meta }
        val docUuids = docs.mapTo(HashSet()) { it.uuid }
        // Besides planned folders, a folder is restored when it directly holds a planned document
        // or a planned folder.
        val folders = graph.folders.mapNotNull { it.meta }
            .filter { folder -> folder.uuid in plan.folders || folder.children.any { it.uuid in docUuids || it.uuid in plan.folders } }
        // Nothing to restore means no cache directory and no downloads.
        if (docs.isEmpty() && folders.isEmpty()) return emptyList()
        val dir = File(context.cacheDir, "sync3_restore").apply { mkdirs() }
        val blobs = ArrayList<PullBlob>()
        try {
            // distinctBy downloads an image shared by several pages once; the cache file is named
            // by its Drive file id.
            docs.flatMap { it.pages }.flatMap { listOfNotNull(it.origin, it.result) }.distinctBy { it.fileId }.forEach { blob ->
                val file = File(dir, blob.fileId)
                // The blob is recorded before its download, so the finally block also removes a
                // partly written file.
                blobs += PullBlob(blob.fileId, file, blob.md5sum, blob.sizeBytes)
                downloadFileCoroutine(blob.fileId, file, client)
            }
            // Only lorbetor.SyncResult values returned by applyPageChanges are kept.
            return local.applyPageChanges(emptyList(), emptyList(), folders, docs, blobs).filterIsInstance<lorbetor.SyncResult>()
        } finally {
            // The downloaded files are removed whether or not the restore succeeded; the directory
            // itself stays.
            blobs.forEach { it.file?.delete() }
        }
    }

    /**
     * With 20, 45 edited documents take three rounds: 20, 20, then 5.
     */
    private companion object {
        /** Documents pushed per round; the rest waits for the next round of the cycle. */
        const val MAX_DOCS_PER_ROUND = 20
    }
}
