/*
 * Runs one sync cycle as a series of rounds. Each round plans a delta, prepares it, executes it,
 * merges the result into a remote view and may pull further changes. The loop stops when
 * nextRoundPolicy returns null or a round does not succeed. Pushed and deleted uuids and new blob
 * ids are collected across rounds and handed to runSyncPass. runSyncPass then collects garbage,
 * finalizes the remote state, applies local deletes and commits the page token, in that order.
 * progressStore, repositories.remote() and app preferences are shared with the task runner and
 * across rounds.
 */
package app.sync9

import android.content.Context
import app.backup.SyncMilestones
import app.language.AppPreferences
import app.sync.CommitMode
import app.sync.SyncRunPolicy
import app.drive2.DriveStorageQuota
import app.sync.NetworkConnectivityMonitor
import sync.progress.SyncProgressStore
import app.sync.remote.mergeRound
import app.sync.remote.orphanedDocs
import app.sync.remote.sameManifest
import app.sync.restoreOnly
import app.sync10.CleanupResult
import app.sync10.DriveStorageFullException
import app.sync10.FolderResult as FolderReceipt
import app.sync10.DocResult as PushReceipt
import app.sync10.PushResult as PushTaskResult
import app.sync10.ResultStatus
import app.sync10.SyncItemCount
import app.sync10.SyncResult
import app.sync10.SyncSnapshot
import app.sync7.LocalChange
import app.sync5.ChangeReason
import app.sync5.SyncDelta
import app.sync6.LegacyAbsenceState
import app.sync6.SourceAwareRemoteView
import app.sync6.buildRemoteView
import app.sync6.overlay
import app.util4.AnalyticsLogger
import java.util.concurrent.CancellationException

/**
 * One instance serves the account named by googleId. Most constructor callbacks are passed
 * straight into the SyncTaskRunner built below.
 */
internal class SyncOrchestrator(
    val context: Context,
    val googleId: String,
    val repositories: Sync3Repositories,
    driveRepository: SyncProgressStore,
    recordSpaceUsed: (String, Long) -> Unit,
    setQuota: (String, DriveStorageQuota) -> Unit,
    invalidateConnectivity: () -> Unit,
    val backupLastFailureReason: () -> String?,
    val restoreLastFailureReason: () -> String?,
    networkMonitor: NetworkConnectivityMonitor,
) {
    /**
     * This is the same object passed in as driveRepository. Storage-full marks, stop requests and
     * follow-up flags written here are seen by the task runner too.
     */
    val progressStore: SyncProgressStore = driveRepository
    val clockFlow: () -> Long = System::currentTimeMillis
    /**
     * Called only from reportSyncGc, and only for CommitMode.Full snapshots.
     */
    val metricLogger: (String, Int) -> Unit = AnalyticsLogger::logSyncGc
    val syncEngine: SyncTaskPort = SyncTaskRunner(
        context = context,
        googleId = googleId,
        repositories = repositories,
        progressStore = progressStore,
        recordSpaceUsed = recordSpaceUsed,
        setQuota = setQuota,
        invalidateConnectivity = invalidateConnectivity,
        networkMonitor = networkMonitor,
    )

    /**
     * Looks only at the push part of the result.
     */
    private fun hasPendingChanges(result: SyncResult): Boolean {
        return hasPendingChanges(result.push)
    }

    /**
     * Returns false only when every counter is zero: docs, folders, pages across document results,
     * deletions, and deleted plus failed cleanup ids. For example, a push with no docs or folders
     * but one failed cleanup file id still returns true.
     */
    private fun hasPendingChanges(status: PushTaskResult): Boolean {
        if (status.docCount <= 0 && status.folderCount <= 0) {
            val pages = status.documentResults.sumOf { doc -> doc.pages.size }
            if (pages <= 0 && status.stats.deletedCount <= 0) {
                val cleanup = status.cleanup
                if (cleanup.deletedFileIds.size + cleanup.failedFileIds.size <= 0) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns whether a local edit is still pending after this round. It returns false early when
     * runPolicy skips backup, when the round failed, or when paused. The synced id is written only
     * when the stored dirty id still equals the id captured before the round. A dirty id that
     * changed during the round is therefore not marked synced.
     */
    private fun markLocalEditSynced(
        runPolicy: SyncRunPolicy,
        syncPolicy: SyncRunPolicy,
        pendingLocalEditId: Long?,
        result: SyncResult,
        paused: Boolean,
    ): Boolean {
        if (!runPolicy.runBackup || result.status != ResultStatus.Success) {
            return false
        }
        if (paused) {
            return false
        }
        if (syncPolicy.runBackup && pendingLocalEditId != null) {
            val appContext = context.applicationContext
            flushPendingLocalEdit(appContext)
            val appPrefs = AppPreferences.Companion.instance(appContext).prefs
            val dirtyId = appPrefs.getLong("sync3_local_edit_dirty_id", 0L)
            if (dirtyId == pendingLocalEditId) {
                appPrefs.edit().putLong("sync3_local_edit_synced_id", pendingLocalEditId).apply()
            }
        }
        val hasPendingEdit = pendingLocalEditId(context) != null
        return hasPendingEdit
    }

    /**
     * Calls requestSync only for a non-blank account and only when the policy runs restore.
     */
    private suspend fun requestRemoteDeletion(
        googleId: String?,
        policy: SyncRunPolicy,
    ) {
        if (googleId != null && !googleId.isBlank() && policy.runRestore) {
            repositories.remote().requestSync(googleId)
        }
    }

    /**
     * Returns 0 for a missing account, a policy without restore, or a failed result. Otherwise it
     * returns the number of entries from getPendingSizes. A nonzero count makes runSyncPass skip
     * garbage collection and the head commit.
     */
    private suspend fun countRemoteChanges(
        googleId: String?,
        policy: SyncRunPolicy,
        result: SyncResult,
    ): Int {
        if (googleId == null || googleId.isBlank() || !policy.runRestore || result.status != ResultStatus.Success) {
            return 0
        }
        return repositories.remote().getPendingSizes(googleId).size
    }

    // Falls back to the unmerged state only when nothing was pushed, kept or uploaded
    private suspend fun fetchSyncStateOrFallback(
        state: SourceAwareRemoteView,
        pushedFolderUuids: Set<String>,
        retainedDocUuids: Set<String>,
        newBlobIds: Set<String>,
    ): SourceAwareRemoteView {
        return try {
            syncEngine.finalizeRemoteState(state, pushedFolderUuids, retainedDocUuids, newBlobIds)
        } catch (e: Exception) {
            // Cancellation is always rethrown so coroutine cancellation is never swallowed by the
            // fallback.
            if (e is CancellationException) {
                throw e
            }
            if (pushedFolderUuids.isNotEmpty() || retainedDocUuids.isNotEmpty() || newBlobIds.isNotEmpty()) {
                throw e
            }
            state
        }
    }

    /**
     * Returns the merged result of all rounds, with its cleanup replaced by the outcome of
     * runSyncPass. If any round hits a full drive, the earlier rounds are discarded and a
     * storageFull result is returned.
     */
    suspend fun runSyncCycle(policy: SyncRunPolicy): SyncResult {
        val initialSession = syncEngine.openSession(policy)
        requestRemoteDeletion(googleId, policy)
        // The edit id is captured only when backup runs. It is taken before the snapshot loads, so
        // it names the edit the first round can carry.
        val initialLocalEditId: Long? = if (!policy.runBackup) null else pendingLocalEditId(context)
        val initial: SyncSnapshot
        try {
            initial = initialSession.loadSnapshot()
        } catch (e: DriveStorageFullException) {
            progressStore.markStorageFull()
            if (policy.runBackup && policy.runRestore) {
                return runSyncCycle(restoreOnly(policy))
            }
            return SyncResult.storageFull()
        }

        // These accumulators live across rounds. LinkedHashSet keeps the first-seen order of
        // uuids, and adding a uuid twice has no effect.
        val results = ArrayList<SyncResult>()
        var needsAnotherRound = false
        // Quarantine is sticky: once any snapshot or view reports it, it stays true and forces the
        // "legacy quarantine" skip reason.
        var legacyQuarantine = initial.remote.isQuarantined()
        val pushedFolderUuids = LinkedHashSet<String>()
        val pushedDocUuids = LinkedHashSet<String>()
        val newBlobIds = LinkedHashSet<String>()
        val deletedFolderUuids = LinkedHashSet<String>()
        val deletedDocUuids = LinkedHashSet<String>()
        // The baseline starts from the pending baseline when one exists and otherwise from the
        // live baseline. Later views replace it only when they carry a pending baseline.
        var baseline = initial.remote.pendingBaseline ?: initial.remote.liveBaseline
        var roundPolicy = policy
        var current = initial
        var localEditId = initialLocalEditId
        var firstRound = true
        var localEditPending = false
        var localStateChanged = false
        var escalateFull = false
        var hadPendingWork = false
        var pulledChanges = false

        while (true) {
            // Re-read every round. This is empty when the policy does not run restore or the
            // account is blank.
            val remoteUuids = fetchRemoteUuids(initial.googleId, policy)
            val nextPolicy = nextRoundPolicy(
                roundPolicy,
                firstRound,
                remoteUuids,
                needsAnotherRound,
                localEditPending,
                localStateChanged,
                initial.dirty,
            ) ?: break
            // escalateFull is set at the end of the previous round. It forces a Full remote read
            // for exactly one round, because it is reset below.
            val effectivePolicy = if (escalateFull) nextPolicy.copy(remoteReadMode = CommitMode.Full) else nextPolicy
            // The session opened at the start is reused only for the first round, and only if its
            // policy is unchanged. Every other round opens a new session.
            val session = if (results.isEmpty() && effectivePolicy == policy) {
                initialSession
            } else {
                syncEngine.openSession(effectivePolicy)
            }
            // The first round uses the snapshot already loaded. Later rounds re-read the local
            // edit id, then either reload fully (when escalated) or refresh the current snapshot.
            val snapshot = if (results.isEmpty()) {
                current
            } else {
                localEditId = if (!nextPolicy.runBackup) null else pendingLocalEditId(context)
                if (escalateFull) session.loadSnapshot() else syncEngine.refreshSnapshot(current)
            }
            firstRound = false
            escalateFull = false

            val prepared = session.prepareRound(snapshot, session.planDelta(snapshot))
            val preparedSnapshot = prepared.snapshot
            val delta = prepared.delta
            // The prepared snapshot can differ from the planned one, so quarantine is checked
            // again here.
            legacyQuarantine = legacyQuarantine || preparedSnapshot.remote.isQuarantined()
            logSyncStart(nextPolicy, delta)
            // A full drive in a later round returns immediately. Results already collected are
            // dropped and runSyncPass never runs.
            val result = try {
                session.execute(preparedSnapshot, delta)
            } catch (e: DriveStorageFullException) {
                progressStore.markStorageFull()
                return SyncResult.storageFull()
            }

            // Confirmation is vacuous for an empty expected set. Otherwise a single matching
            // success is enough. For example, expected {a,b} with only a succeeding counts as
            // confirmed.
            val docsConfirmed = prepared.expectedDocUuids.isEmpty() ||
                result.push.documentResults.any {
                    it is PushReceipt.DocSuccess && it.docUuid in prepared.expectedDocUuids
                }
            val foldersConfirmed = prepared.expectedFolderUuids.isEmpty() ||
                result.push.folderResults.any {
                    it is FolderReceipt.FolderSuccess && it.folderUuid in prepared.expectedFolderUuids
                }
            val allConfirmed = docsConfirmed && foldersConfirmed
            results.add(result)
            val pendingWork = hasPendingWork(delta, result)
            hadPendingWork = hadPendingWork || pendingWork

            val nextSnapshot: SyncSnapshot
            if (result.status == ResultStatus.Success) {
                // Every pushed uuid is recorded. Those pushed with LocalDeleteIntent are also
                // queued for applyLocalDeletes in runSyncPass.
                for (change in delta.push.folders) {
                    pushedFolderUuids.add(change.uuid)
                    if (change.reason == ChangeReason.LocalDeleteIntent) {
                        deletedFolderUuids.add(change.uuid)
                    }
                }
                for (change in delta.push.docs) {
                    pushedDocUuids.add(change.uuid)
                    if (change.reason == ChangeReason.LocalDeleteIntent) {
                        deletedDocUuids.add(change.uuid)
                    }
                }
                val graph = mergeRound(preparedSnapshot.remote.graph, delta, result, preparedSnapshot.remote.legacyIds)

                // Blobs added to documents that were pushed this round
                val pushedUuids = result.push.documentResults.mapNotNullTo(HashSet()) {
                    (it as? PushReceipt.DocSuccess)?.docUuid
                }
                // Only docs whose push succeeded contribute blob ids. For example, old page blobs
                // {x,y} and merged blobs {y,z} add z.
                for (doc in delta.push.upsertDocs.asSequence().filter { it.uuid in pushedUuids }) {
                    val oldBlobIds = (preparedSnapshot.graph.docsById[doc.uuid]?.pages ?: emptyList())
                        .mapTo(HashSet()) { it.blobId }
                    val mergedBlobIds = (graph.docsById[doc.uuid]?.pages ?: emptyList())
                        .mapTo(HashSet()) { it.blobId }
                    newBlobIds.addAll(mergedBlobIds - oldBlobIds)
                }
                val changedDocUuids = result.localChanges.docs.mapNotNullTo(HashSet()) {
                    (it as? LocalChange.Doc)?.uuid
                }
                // Pulled page deletions for docs that also changed locally add their blob ids.
                // This keeps those blobs in newBlobIds for finalizeRemoteState.
                for (doc in delta.pull.deletedPages.asSequence().filter { it.uuid in changedDocUuids }) {
                    newBlobIds.addAll(doc.blobIds)
                }

                val remote = preparedSnapshot.remote
                // The last argument is true only when the remote absence state is Confirmed.
                var view = buildRemoteView(
                    graph,
                    remote.head,
                    remote.liveBaseline,
                    remote.legacyIds,
                    baseline,
                    preparedSnapshot.clientId,
                    remote.absenceState == LegacyAbsenceState.Confirmed,
                )
                legacyQuarantine = legacyQuarantine || view.isQuarantined()
                baseline = view.pendingBaseline ?: baseline

                // If missing folders or docs were fetched, the view is rebuilt over the overlaid
                // graph. The baseline and quarantine are then re-read from the new view.
                val fetched = syncEngine.fetchMissingDocuments(view)
                val hasNewRemote = fetched.folders.isNotEmpty() || fetched.docs.isNotEmpty()
                pulledChanges = pulledChanges || hasNewRemote
                if (hasNewRemote) {
                    view = buildRemoteView(
                        overlay(view.graph, fetched),
                        view.head,
                        view.liveBaseline,
                        view.legacyIds,
                        baseline,
                        preparedSnapshot.clientId,
                        view.absenceState == LegacyAbsenceState.Confirmed,
                    )
                }
                legacyQuarantine = legacyQuarantine || view.isQuarantined()
                baseline = view.pendingBaseline ?: baseline

                var orphansFound = false
                // Committed snapshots never pull. Other snapshots pull when the policy is not
                // restore-only, or push changes, the dirty flag or newly fetched items call for
                // it.
                if (preparedSnapshot.mode == CommitMode.Committed) {
                    nextSnapshot = preparedSnapshot.copy(remote = view)
                    needsAnotherRound = false
                } else if (!nextPolicy.runRestore || nextPolicy.runBackup || hasPendingChanges(result) ||
                    preparedSnapshot.dirty || hasNewRemote
                ) {
                    val pendingBaseline = view.pendingBaseline
                    // This is the observe-only short-cut. It needs a policy-respecting run, no
                    // pending work, no confirmed absence, no diverging pending baseline and
                    // nothing newly fetched.
                    if (policy.respectsPolicy && !pendingWork &&
                        view.absenceState != LegacyAbsenceState.Confirmed &&
                        (pendingBaseline == null || pendingBaseline == view.liveBaseline) && !hasNewRemote
                    ) {
                        nextSnapshot = preparedSnapshot.copy(remote = view)
                        needsAnotherRound = false
                    } else {
                        // A null or empty page token here throws out of runSyncCycle, ending the
                        // cycle without runSyncPass.
                        val pageToken = preparedSnapshot.pageCursor.pageToken?.takeIf { it.isNotEmpty() }
                            ?: throw IllegalStateException("sync3 successful round missing change page token")
                        val pulled = syncEngine.pullChanges(view, pageToken, baseline)
                        legacyQuarantine = legacyQuarantine || pulled.remote.isQuarantined()
                        baseline = pulled.remote.pendingBaseline ?: baseline
                        val orphans = orphanedDocs(pulled.remote.graph)
                        // Another round is needed if the pull changed anything, left orphaned
                        // docs, or produced a different manifest.
                        needsAnotherRound = pulled.changed || orphans.isNotEmpty() ||
                            !sameManifest(view.manifest, pulled.remote.manifest)
                        if (orphans.isNotEmpty()) {
                            orphansFound = true
                        }
                        // The next snapshot adopts the pulled cursor, remote, mode and client id.
                        // It is marked dirty only if the pull changed something.
                        nextSnapshot = preparedSnapshot.copy(
                            pageCursor = pulled.pageCursor,
                            remote = pulled.remote,
                            mode = pulled.mode,
                            clientId = pulled.clientId,
                            dirty = pulled.changed,
                        )
                    }
                } else {
                    nextSnapshot = preparedSnapshot.copy(remote = view)
                    needsAnotherRound = false
                }
                // A truncated but confirmed round always asks for another round. Orphans, or a
                // confirmed round that requires a full commit, escalate the next read to Full.
                needsAnotherRound = needsAnotherRound || (prepared.truncated && allConfirmed)
                escalateFull = orphansFound || (prepared.requiresFullCommit && allConfirmed)
            } else {
                // A failed round keeps the prepared snapshot, and the loop breaks after
                // reconciliation below.
                needsAnotherRound = false
                nextSnapshot = preparedSnapshot
            }

            // The stop request is read once per round and used both for marking the edit and for
            // demoting the policy.
            val paused = progressStore.isBackupStopRequested()
            // A truncated round leaves the edit for the next round to mark
            val editIdToMark = if (result.status == ResultStatus.Success && prepared.truncated && allConfirmed) {
                null
            } else {
                localEditId
            }
            // runBackup is checked on the cycle's original policy, while syncPolicy is this
            // round's policy.
            localEditPending = markLocalEditSynced(policy, nextPolicy, editIdToMark, result, paused)
            localStateChanged = false
            if (result.status == ResultStatus.Success) {
                val localStateBefore = preparedSnapshot.localState
                // Local state is compared only after a successful round, against the state the
                // round started from.
                localStateChanged = hasLocalStateChanged(localStateBefore, syncEngine.readLocalState())
            }
            // Once paused, all later rounds run restore-only, so followUpNeeded becomes false from
            // then on.
            if (paused) {
                roundPolicy = restoreOnly(roundPolicy)
            }
            val followUpNeeded = result.status == ResultStatus.Success && roundPolicy.runBackup &&
                (needsAnotherRound || localEditPending || localStateChanged)
            // This is written every round, so the last round's value is the one left in the store.
            progressStore.setFollowUpNeeded(followUpNeeded)
            current = nextSnapshot

            // Deferred uuids are the union of quarantine reason keys and quarantined uuids from
            // this round's prepared remote.
            val deferredRestoreUuids =
                preparedSnapshot.remote.quarantineReasons.keys + preparedSnapshot.remote.quarantinedUuids
            // Reconciliation also runs for a failed round, before the loop breaks.
            reconcileRestoreIntents(initial.googleId, remoteUuids, nextPolicy, result, deferredRestoreUuids)
            if (result.status != ResultStatus.Success) {
                break
            }
        }

        // results is empty only when nextRoundPolicy returned null on the first pass. The result
        // then only reports local record counts.
        if (results.isEmpty()) {
            return summarizeSync(initial)
        }
        val merged = mergeResults(results)
        val pendingRestoreIntents = countRemoteChanges(initial.googleId, policy, merged)
        logSyncSuccess(policy, merged)
        // The checks run in order: committed restore, then legacy quarantine, then observe-only.
        // Observe-only also requires an initially clean snapshot with no pending work and no
        // pulled changes in any round.
        val skipReason: String? = if (initial.mode == CommitMode.Committed) {
            "committed restore"
        } else if (legacyQuarantine) {
            "legacy quarantine"
        } else if (policy.respectsPolicy && !initial.dirty && !hadPendingWork && !pulledChanges) {
            val remote = current.remote
            val pendingBaseline = remote.pendingBaseline
            if (remote.absenceState != LegacyAbsenceState.Confirmed &&
                (pendingBaseline == null || pendingBaseline == remote.liveBaseline)
            ) {
                "policy observe-only"
            } else {
                null
            }
        } else {
            null
        }
        val cleanup = runSyncPass(
            initial,
            current,
            merged,
            skipReason,
            pendingRestoreIntents,
            pushedFolderUuids,
            pushedDocUuids,
            newBlobIds,
            deletedFolderUuids,
            deletedDocUuids,
        )
        return merged.copy(push = merged.push.copy(cleanup = cleanup))
    }

    /**
     * With a skip reason, nothing is committed. A failed result or pending restore intents may
     * only re-commit the start state. Otherwise the pass runs garbage collection, finalizes the
     * remote state, applies local deletes and commits with the head token.
     */
    private suspend fun runSyncPass(
        start: SyncSnapshot,
        head: SyncSnapshot,
        result: SyncResult,
        skipReason: String?,
        pendingRestoreIntents: Int,
        pushedFolderUuids: LinkedHashSet<String>,
        pushedDocUuids: LinkedHashSet<String>,
        newBlobIds: LinkedHashSet<String>,
        deletedFolderUuids: LinkedHashSet<String>,
        deletedDocUuids: LinkedHashSet<String>,
    ): CleanupResult {
        val pageToken = head.pageCursor.pageToken?.takeIf { it.isNotEmpty() }
        if (skipReason != null) {
            return reportSyncGc(result, start, CleanupResult.EMPTY)
        }
        val status = result.status
        if (status != ResultStatus.Success || pendingRestoreIntents > 0) {
            val reason = if (status != ResultStatus.Success) {
                "sync $status"
            } else {
                "pending restore intents=$pendingRestoreIntents"
            }
            // The start token is re-committed only when the start snapshot asks to advance and the
            // push left no pending changes.
            if (start.advanceToken && !hasPendingChanges(result)) {
                val startToken = start.pageCursor.pageToken?.takeIf { it.isNotEmpty() }
                if (startToken != null) {
                    syncEngine.commitRemoteState(start.googleId, start.remote, startToken, start.clientId)
                }
            }
            return reportSyncGc(result, start, CleanupResult.EMPTY)
        }
        if (pageToken == null) {
            return reportSyncGc(result, start, CleanupResult.EMPTY)
        }
        val remote = head.remote
        // Full mode keeps every known remote doc as well as the pushed ones. Other modes keep only
        // what this cycle pushed.
        val keptDocUuids: Set<String> = if (start.mode == CommitMode.Full) {
            remote.knownDocUuids + pushedDocUuids
        } else {
            pushedDocUuids
        }
        // Uploaded local documents that no longer exist remotely
        val orphanDocUuids: Set<String> = if (start.mode == CommitMode.Full) {
            val graph = remote.graph
            val folderIds = graph.foldersById.keys
            // A live doc whose folder is absent from the graph counts as not remote. Example:
            // local uploaded {a,b,c} and remote live docs in known folders {a,b} give orphans {c}.
            val remoteDocUuids = graph.docs.asSequence()
                .filter { !it.isDeleted }
                .filter { it.folderUuid in folderIds }
                .mapTo(LinkedHashSet()) { it.uuid }
            val localDocUuids = head.localRecord.docs.asSequence()
                .filter { it.isUploaded }
                .mapTo(LinkedHashSet()) { it.uuid }
            localDocUuids - remoteDocUuids
        } else {
            emptySet()
        }
        // Cleanup is reported before any error is rethrown, so Full-mode metrics are logged even
        // when collection fails.
        val outcome = syncEngine.collectGarbage(remote, orphanDocUuids)
        val cleanup = reportSyncGc(result, start, outcome.cleanup)
        val error = outcome.error
        if (error != null) {
            throw error
        }
        val pruned = outcome.remote
        val survivingDocUuids = pruned.graph.docs.mapTo(LinkedHashSet()) { it.uuid }
        // Kept docs are added after orphans are removed. For example, surviving {a,c}, orphans {c}
        // and kept {c} still retain {a,c}.
        val retainedDocUuids = survivingDocUuids - orphanDocUuids + keptDocUuids
        val state = fetchSyncStateOrFallback(pruned, pushedFolderUuids, retainedDocUuids, newBlobIds)
        // Local deletes happen only after finalizing succeeds and before the token commit. A
        // finalize failure therefore leaves local files untouched.
        if (deletedFolderUuids.isNotEmpty() || deletedDocUuids.isNotEmpty()) {
            syncEngine.applyLocalDeletes(deletedFolderUuids, deletedDocUuids)
        }
        syncEngine.commitRemoteState(head.googleId, state, pageToken, head.clientId)
        return cleanup
    }

    /**
     * Returns true for local folder changes or created or updated pushes. It also returns true for
     * successfully pushed docs with a page-delete intent, and for pulled page deletions on docs
     * that changed locally.
     */
    private fun hasPendingWork(
        delta: SyncDelta,
        result: SyncResult,
    ): Boolean {
        if (result.localChanges.folders.isNotEmpty() || result.push.stats.createdCount > 0 ||
            result.push.stats.updatedCount > 0
        ) {
            return true
        }
        val pushed: Set<String> = result.push.documentResults.mapNotNull { receipt -> (receipt as? PushReceipt.DocSuccess)?.docUuid }.toSet()
        var pending: Boolean = delta.push.upsertDocs.any { push -> push.hasPageDeleteIntent() && push.uuid in pushed }
        if (pending) {
            return true
        }
        val localDocs: Set<String> = result.localChanges.docs.mapNotNull { change -> (change as? LocalChange.Doc)?.uuid }.toSet()
        pending = delta.pull.deletedPages.any { pull -> pull.hasDeletedPages() && pull.uuid in localDocs }
        return pending
    }

    /**
     * Counts come from the local record only. The two result lists are empty.
     */
    private fun summarizeSync(state: SyncSnapshot): SyncResult {
        val record = state.localRecord
        return SyncResult.Companion.create(
            SyncItemCount(
                folders = record.folders.size,
                docs = record.docs.size,
                pages = record.docs.sumOf { doc -> doc.pages.size },
            ),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * Returns the push cleanup merged with the extra cleanup. Metrics are emitted only for
     * Full-mode snapshots.
     */
    private fun reportSyncGc(
        result: SyncResult,
        snapshot: SyncSnapshot,
        extra: CleanupResult,
    ): CleanupResult {
        val cleanup = result.push.cleanup.merge(extra)
        if (snapshot.mode != CommitMode.Full) {
            return cleanup
        }
        metricLogger("sync_gc_found", cleanup.foundFileIds.size)
        metricLogger("sync_gc_kept", cleanup.keptFileIds.size)
        metricLogger("sync_gc_deleted", cleanup.deletedFileIds.size)
        metricLogger("sync_gc_delete_failed", cleanup.failedFileIds.size)
        return cleanup
    }

    /**
     * Each start event fires once, then stays suppressed until logSyncSuccess clears its flag. The
     * flag is held both in milestones and in app preferences.
     */
    private fun logSyncStart(policy: SyncRunPolicy, delta: SyncDelta) {
        val milestones = SyncMilestones.get(context)
        if (policy.runBackup && delta.push.hasChanges() && !milestones.isBackupStartLogged()) {
            milestones.backupStartLogged = true
            AppPreferences.Companion.instance(milestones.context).putBoolean("b_bsl_124", true)
            AnalyticsLogger.logEvent("backup_start")
        }
        // Restore work means pulled folders or pulled page deletions. Pulled docs alone do not
        // count.
        val hasRestoreWork = !(delta.pull.folders.isEmpty() && delta.pull.deletedPages.isEmpty())
        if (policy.runRestore && hasRestoreWork && !milestones.isRestoreStartLogged()) {
            milestones.restoreStartLogged = true
            AppPreferences.Companion.instance(milestones.context).putBoolean("b_rsl_124", true)
            AnalyticsLogger.logEvent("restore_start")
        }
    }

    /**
     * Success events fire only for a successful result whose matching start event was logged, and
     * firing one clears that start flag.
     */
    private fun logSyncSuccess(policy: SyncRunPolicy, result: SyncResult) {
        if (result.status == ResultStatus.Success) {
            val milestones = SyncMilestones.get(context)
            if (policy.runBackup && milestones.isBackupStartLogged()) {
                milestones.backupStartLogged = false
                AppPreferences.Companion.instance(milestones.context).putBoolean("b_bsl_124", false)
                AnalyticsLogger.logEvent("backup_success")
            }
            if (policy.runRestore && milestones.isRestoreStartLogged()) {
                milestones.restoreStartLogged = false
                AppPreferences.Companion.instance(milestones.context).putBoolean("b_rsl_124", false)
                AnalyticsLogger.logEvent("restore_success")
            }
        }
    }

    /**
     * Claims consumed restore intents and rewrites the deferred list. Example: claimed {a,b},
     * restored {a,c}, deferred {c,d}, requested {b} and a successful round give consumed {a,b} and
     * retained {c,d}. With nothing claimed and nothing consumed, neither repository call is made.
     */
    private suspend fun reconcileRestoreIntents(
        googleId: String?,
        claimedRestoreUuids: Set<String>,
        policy: SyncRunPolicy,
        result: SyncResult,
        deferredRestoreUuids: Set<String>,
    ) {
        if (googleId == null || googleId.isBlank()) {
            return
        }
        val restoredUuids = result.localChanges.docs.mapNotNullTo(LinkedHashSet()) { restoreUuidOf(it) }
        val newlyRestored = restoredUuids.filterTo(LinkedHashSet()) { it !in deferredRestoreUuids }
        val requested = policy.requestedRestoreUuids ?: emptySet()
        var settled: Set<String> = emptySet()
        if (claimedRestoreUuids.isNotEmpty()) {
            val settledNow = restoredUuids
                .filter { it in claimedRestoreUuids && it !in deferredRestoreUuids }
                .toMutableSet()
            if (result.status == ResultStatus.Success) {
                // Requested claimed uuids count as settled only after a successful round, even if
                // this round restored nothing for them.
                settledNow.addAll(claimedRestoreUuids.intersect(requested).filter { it !in deferredRestoreUuids })
            }
            settled = settledNow
        }
        val consumed = newlyRestored + settled
        if (claimedRestoreUuids.isEmpty() && consumed.isEmpty()) {
            return
        }
        // Only consumed uuids that were not claimed leave the deferred list. Claimed ones stay
        // deferred if they were deferred.
        val retained = deferredRestoreUuids - (consumed - claimedRestoreUuids)
        repositories.remote().claimRestoreIntents(googleId, consumed)
        repositories.remote().replaceDeferredRestoreIntents(googleId, retained)
    }

    private suspend fun fetchRemoteUuids(
        googleId: String?,
        policy: SyncRunPolicy,
    ): Set<String> {
        if (googleId == null || googleId.isBlank() || !policy.runRestore) {
            return emptySet()
        }
        // Duplicate item uuids collapse, and the first-seen order is kept.
        val records = repositories.remote().loadPending(30, googleId)
        return records.mapTo(LinkedHashSet<String>()) { record -> record.itemUuid }
    }
}
