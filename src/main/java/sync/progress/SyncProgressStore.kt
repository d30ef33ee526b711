/*
 * Keeps the bookkeeping for two sync lanes, a backup lane and a restore lane, plus the pending
 * reconciliation ids, all guarded by one mutex, and publishes the derived state as StateFlows.
 * Each mutating method first edits its linked sets and then rebuilds the lane snapshot from them:
 * done is the size of the completed set, total is the size of the admitted set, and the active ids
 * come from buildPendingSet, buildClaimedSet or withRestoreTotals. A revision counter, advanced by
 * resetProgress, is checked by every method that takes an activeRevision, so calls carrying an
 * earlier revision change nothing. Stop requests cut the admitted sets down to items already
 * completed or claimed, and later staging and claim calls read the stop flags.
 */
package sync.progress

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tracks server ↔ local sync cycle progress and processed file identities.
 */
class SyncProgressStore : SyncProgressBackend {
  /**
   * Set only from applyRestoredSnapshot and cleared by resetLaneState; requestRestoreStop and
   * resumeDeferredRestore act only while it is true.
   */
  private var bulkRestoreActive = false
  /**
   * Set by requestRestoreStop and cleared by resumeDeferredRestore or resetLaneState; while true,
   * stageBackupCandidates defers restore documents not already under way.
   */
  private var restoreStopRequested = false
  /**
   * One-shot flag: whichever of stageBackupCandidates or finishSession runs first clears stagedSet
   * and resets the flag.
   */
  private var clearStagedOnConfirm = false
  /**
   * Comes only from bulkBackup in applyRestoredSnapshot; without it requestBackupStop does nothing
   * and backupItemClaimed never answers StopLane.
   */
  private var backupActive = false
  /**
   * Once true, bumpBackupAdmission and mergeBackupSets do nothing, and stageBackupCandidates only
   * accepts items already completed or claimed.
   */
  private var backupStopRequested = false

  /**
   * Kotlin's Mutex is not reentrant, so the private helpers run without locking and rely on being
   * called from inside a locked block.
   */
  private val mutex = Mutex()
  /**
   * Starts at 0 and only resetProgress advances it; getRevision and nextStamp read it without
   * taking the lock.
   */
  private val revision = MutableStateFlow(0L)
  /**
   * Snapshot of the backup lane. It is rebuilt from the backup sets after each change to them.
   */
  private val progressState = MutableStateFlow(SyncLaneProgress())
  /**
   * Snapshot of the restore lane, including the per-document blob counters in activeDocs.
   */
  private val itemState = MutableStateFlow(SyncLaneProgress())
  /**
   * Holds folder and document ids twice: the folderUuids/docUuids pair, which markReconciling also
   * grows, and the localBackup pair, which only pending additions and removals touch.
   */
  private val setState = MutableStateFlow(SyncReconciliationProgress())
  private val flushRequested = MutableStateFlow(false)

  /**
   * Every backup item counted in total; completed and claimed items are also added here, so it is
   * a superset of both.
   */
  private val backupAdmittedItems = linkedSetOf<String>()
  /**
   * Items reported by recordBlobProgress; its size is the backup lane's done count.
   */
  private val backupCompletedItems = linkedSetOf<String>()
  /**
   * Items a worker has picked up but not yet reported; recordBlobProgress removes them on
   * completion.
   */
  private val backupClaimedItems = linkedSetOf<String>()
  /**
   * Items dropped by backupLaneCompleted; afterwards claims on them return SkipItem, staging
   * filters them out, and recordBlobProgress only releases their claim.
   */
  private val backupExcludedItems = linkedSetOf<String>()
  private val restoreAdmittedDocs = linkedSetOf<String>()
  private val restoreCompletedDocs = linkedSetOf<String>()
  private val restoreClaimedDocs = linkedSetOf<String>()
  /**
   * Documents listed by applyRestoredSnapshot or recordRestoredDocs; requestRestoreStop and the
   * stop filter in stageBackupCandidates never defer them.
   */
  private val bulkRestoreDocs = linkedSetOf<String>()
  /**
   * Documents held back by a restore stop; resumeDeferredRestore moves them back into
   * restoreAdmittedDocs.
   */
  private val deferredRestoreDocs = linkedSetOf<String>()
  /**
   * Survives resetLaneState and is cleared only by skipEligibility, clearPendingSet, the one-shot
   * confirm flag or replaceStaged; uncompleted entries count as restore work in withRestoreTotals
   * and finishSession.
   */
  private val stagedSet = linkedSetOf<String>()
  /**
   * The two pending sets survive resetProgress unless resetResume is true, and they seed setState
   * on reset and at finishSession.
   */
  private val pendingFolderUuids = linkedSetOf<String>()
  private val pendingDocUuids = linkedSetOf<String>()

  /**
   * Read-only views; every write goes through the private MutableStateFlows under the mutex.
   */
  val progressFlow: StateFlow<SyncLaneProgress> = progressState.asStateFlow()
  val itemFlow: StateFlow<SyncLaneProgress> = itemState.asStateFlow()
  val reconciliationFlow: StateFlow<SyncReconciliationProgress> = setState.asStateFlow()
  val flushRequestedFlow: StateFlow<Boolean> = flushRequested.asStateFlow()

  /**
   * True for ids added by applyRestoredSnapshot or recordRestoredDocs until the next
   * resetLaneState.
   */
  suspend fun isExplicitRestoreCandidate(uuid: String): Boolean = mutex.withLock {
    uuid in bulkRestoreDocs
  }

  /**
   * Rebuilds lane state from a saved snapshot without touching the revision, stagedSet or the
   * pending reconciliation sets.
   */
  suspend fun applyRestoredSnapshot(
    backupLaneActive: Boolean,
    bulkBackup: Boolean,
    bulkRestore: Boolean,
    flushPending: Boolean,
    clearStaged: Boolean,
    restoreDocs: Set<String>,
  ) {
    mutex.withLock {
      resetLaneState()
      // Blank ids are dropped; the restored documents count as admitted but not completed.
      val restored = restoreDocs.filterNotTo(LinkedHashSet<String>()) { it.isBlank() }
      bulkRestoreDocs.addAll(restored)
      restoreAdmittedDocs.addAll(restored)
      backupActive = bulkBackup
      bulkRestoreActive = bulkRestore
      clearStagedOnConfirm = clearStaged
      // The backup snapshot keeps only the active flag; all its other fields take the class
      // defaults.
      progressState.value = SyncLaneProgress(active = backupLaneActive)
      // Staged and restored ids are merged: staged {a,b} and restored {b,c} give {a,b,c}, so total
      // and docTotal are 3 with nothing done.
      val activeStage = LinkedHashSet<String>()
      activeStage.addAll(stagedSet)
      activeStage.addAll(restored)
      itemState.value = SyncLaneProgress(
        active = activeStage.isNotEmpty(),
        total = activeStage.size,
        activeItemUuids = activeStage,
        docTotal = activeStage.size,
      )
      flushRequested.value = flushPending
    }
  }

  /**
   * Only marks the backup lane active and advances admissionRevision when the stamp matches the
   * current revision and no backup stop is pending; otherwise the call is dropped.
   */
  suspend fun bumpBackupAdmission(activeRevision: Long) {
    mutex.withLock {
      if (activeRevision == revision.value && !backupStopRequested) {
        progressState.update {
          it.copy(active = true, admissionRevision = it.admissionRevision.revisionOrNext())
        }
      }
    }
  }

  /** Reset all local progress for a new reconcile cycle. Call before each sync trigger. */
  suspend fun resetProgress(resetResume: Boolean, skipEligibility: Boolean) {
    // Advancing the revision first makes every later call that still carries the previous revision
    // a no-op.
    mutex.withLock {
      revision.update { it.revisionOrNext() }
      if (resetResume) {
        pendingFolderUuids.clear()
        pendingDocUuids.clear()
      }
      if (skipEligibility) {
        stagedSet.clear()
      }
      // Runs after the optional clears, but stagedSet survives it unless skipEligibility was set,
      // so staged documents reappear as pending restore work with nothing done.
      resetLaneState()
      progressState.value = SyncLaneProgress()
      itemState.value = SyncLaneProgress(
        active = stagedSet.isNotEmpty(),
        total = stagedSet.size,
        activeItemUuids = stagedSet.toSet(),
        docTotal = stagedSet.size,
      )
      // Both pairs in the reconciliation snapshot start from the same surviving pending sets.
      setState.value = SyncReconciliationProgress(
        pendingFolderUuids.toSet(),
        pendingDocUuids.toSet(),
        pendingFolderUuids.toSet(),
        pendingDocUuids.toSet(),
      )
      flushRequested.value = false
    }
  }

  /** Recomputes the restore lane counters from claimed, staged and completed documents. */
  private fun withRestoreTotals(progress: SyncLaneProgress): SyncLaneProgress {
    // Example: admitted {a,b}, claimed {a}, completed {c}, staged {c,d} give pending {a,b,d}, done
    // 1 and total 4; unlike the other restore updates, total includes staged documents.
    val pending = buildClaimedSet().toMutableSet()
    pending.addAll(stagedSet)
    pending.removeAll(restoreCompletedDocs)
    val done = restoreCompletedDocs.size
    // The lane stays active while any per-document blob entry remains, even with nothing pending.
    return progress.copy(
      active = pending.isNotEmpty() || progress.activeDocs.isNotEmpty(),
      done = done,
      total = pending.size + done,
      activeItemUuids = pending,
      docDone = done,
      docTotal = pending.size + done,
    )
  }

  /** Moves deferred restore documents back into the restore lane; returns how many were added. */
  suspend fun resumeDeferredRestore(activeRevision: Long): Int = mutex.withLock {
    // Resumes only when the revision matches, a bulk restore is running, a stop was requested and
    // the restore lane is still active; otherwise it returns 0.
    var resumed = 0
    if (activeRevision == revision.value && bulkRestoreActive && restoreStopRequested && itemState.value.active) {
      restoreStopRequested = false
      val before = restoreAdmittedDocs.size
      restoreAdmittedDocs.addAll(deferredRestoreDocs)
      deferredRestoreDocs.clear()
      // Counts only ids that were not already admitted: deferred {x,y} with y already admitted
      // returns 1.
      resumed = restoreAdmittedDocs.size - before
      // Here total is the admitted count alone, so staged documents are not added.
      itemState.update { current ->
        current.copy(
          active = restoreAdmittedDocs.any { it !in restoreCompletedDocs } || current.activeDocs.isNotEmpty(),
          done = restoreCompletedDocs.size,
          total = restoreAdmittedDocs.size,
          activeItemUuids = buildClaimedSet(),
          docDone = restoreCompletedDocs.size,
          docTotal = restoreAdmittedDocs.size,
        )
      }
    }
    resumed
  }

  /**
   * Blank ids are dropped, and the remaining ids go into both the pending sets and both pairs of
   * the reconciliation snapshot.
   */
  suspend fun addPendingReconciliation(docUuids: LinkedHashSet<String>, folderUuids: LinkedHashSet<String>) {
    mutex.withLock {
      val docs = docUuids.filterNotTo(LinkedHashSet<String>()) { it.isBlank() }
      val folders = folderUuids.filterNotTo(LinkedHashSet<String>()) { it.isBlank() }
      // When nothing is left after filtering, neither the sets nor the flow change.
      if (docs.isNotEmpty() || folders.isNotEmpty()) {
        pendingFolderUuids.addAll(folders)
        pendingDocUuids.addAll(docs)
        setState.update { h ->
          h.copy(
            folderUuids = h.folderUuids.plus(folders),
            docUuids = h.docUuids.plus(docs),
            localBackupFolderUuids = h.localBackupFolderUuids.plus(folders),
            localBackupDocUuids = h.localBackupDocUuids.plus(docs),
          )
        }
      }
    }
  }

  /**
   * Empty or all-blank input leaves the previous staged set in place; clearPendingSet is the way
   * to empty it.
   */
  suspend fun replaceStaged(uuids: Collection<String>) {
    mutex.withLock {
      val staged = uuids.filterNotTo(LinkedHashSet<String>()) { it.isBlank() }
      if (staged.isNotEmpty()) {
        stagedSet.clear()
        stagedSet.addAll(staged)
        // Already restored documents are dropped so they are not counted as pending twice.
        stagedSet.removeAll(restoreCompletedDocs)
        itemState.update { withRestoreTotals(it) }
      }
    }
  }

  /** Stops admitting backup items; only completed or already claimed items stay in the lane. */
  suspend fun requestBackupStop(activeRevision: Long) {
    // Acts only on the current revision while backupActive is set; items not yet claimed leave the
    // lane for good, and later staging will not re-admit them.
    mutex.withLock {
      if (activeRevision == revision.value && backupActive) {
        backupStopRequested = true
        val inFlight = LinkedHashSet<String>()
        inFlight.addAll(backupCompletedItems)
        inFlight.addAll(backupClaimedItems)
        // Example: admitted {a,b,c}, completed {a}, claimed {b} leave admitted {a,b}, so done is 1
        // and total 2.
        backupAdmittedItems.retainAll(inFlight)
        // currentUuid becomes the first claimed item not yet completed, or null.
        progressState.update { current ->
          current.copy(
            active = backupAdmittedItems.any { it !in backupCompletedItems },
            done = backupCompletedItems.size,
            total = backupAdmittedItems.size,
            currentUuid = backupClaimedItems.firstOrNull { it !in backupCompletedItems },
            activeItemUuids = buildPendingSet(),
          )
        }
      }
    }
  }

  /** Stops the bulk restore; documents not yet started are deferred. */
  suspend fun requestRestoreStop(activeRevision: Long) {
    // Keeps completed, claimed and bulk-listed documents; every other admitted document is moved
    // to deferredRestoreDocs.
    mutex.withLock {
      if (activeRevision == revision.value && bulkRestoreActive) {
        restoreStopRequested = true
        val keep = LinkedHashSet<String>()
        keep.addAll(restoreCompletedDocs)
        keep.addAll(restoreClaimedDocs)
        keep.addAll(bulkRestoreDocs)
        val before = restoreAdmittedDocs.size
        deferredRestoreDocs.addAll(restoreAdmittedDocs - keep)
        restoreAdmittedDocs.retainAll(keep)
        // The snapshot is republished only when something was actually deferred.
        if (restoreAdmittedDocs.size != before) {
          itemState.update { current ->
            current.copy(
              active = restoreAdmittedDocs.any { it !in restoreCompletedDocs } || current.activeDocs.isNotEmpty(),
              done = restoreCompletedDocs.size,
              total = restoreAdmittedDocs.size,
              activeItemUuids = buildClaimedSet(),
              docDone = restoreCompletedDocs.size,
              docTotal = restoreAdmittedDocs.size,
            )
          }
        }
      }
    }
  }

  /**
   * The two stops take the lock separately, so an observer can see the backup stop before the
   * restore stop.
   */
  suspend fun requestStop(activeRevision: Long) {
    requestBackupStop(activeRevision)
    requestRestoreStop(activeRevision)
  }

  /**
   * Moves ids out of the pending sets and adds them to the displayed folder/doc pair; the
   * localBackup pair is left unchanged.
   */
  override suspend fun markReconciling(folderUuids: ArrayList<String>, docUuids: ArrayList<String>) {
    mutex.withLock {
      if (folderUuids.isNotEmpty() || docUuids.isNotEmpty()) {
        // Ids removed here are no longer pending, so a later clearPendingReconciliation does not
        // subtract them from the snapshot.
        pendingFolderUuids.removeAll(folderUuids.toSet())
        pendingDocUuids.removeAll(docUuids.toSet())
        setState.update { h ->
          h.copy(
            folderUuids = h.folderUuids.plus(folderUuids),
            docUuids = h.docUuids.plus(docUuids),
          )
        }
      }
    }
  }

  /**
   * Totals of zero or less return before locking; otherwise any entry for the document is replaced
   * by a fresh one with 0 of blobTotal, appended at the end.
   */
  override suspend fun setDocBlobTotal(uuid: String, blobTotal: Int) {
    if (blobTotal <= 0) return
    mutex.withLock {
      itemState.update { current ->
        current.copy(
          active = true,
          activeDocs = current.activeDocs.filterNot { it.uuid == uuid }.plus(DocBlobProgress(uuid, 0, blobTotal)),
        )
      }
    }
  }

  /**
   * The counts passed in are not read; the lane counts are recomputed from the sets after the
   * document is marked completed and unstaged.
   */
  override suspend fun recordDocProgress(done: Int, total: Int, uuid: String) {
    mutex.withLock {
      restoreAdmittedDocs.add(uuid)
      restoreCompletedDocs.add(uuid)
      restoreClaimedDocs.remove(uuid)
      stagedSet.remove(uuid)
      // The document's blob entry is removed before the recount, so activeDocs no longer keeps the
      // lane active on its account.
      itemState.update { current ->
        withRestoreTotals(
          current.copy(currentUuid = uuid, activeDocs = current.activeDocs.filterNot { it.uuid == uuid })
        )
      }
    }
  }

  /**
   * For excluded items only the claim is released, and the snapshot is left unchanged.
   */
  override suspend fun recordBlobProgress(done: Int, total: Int, uuid: String) {
    mutex.withLock {
      if (uuid in backupExcludedItems) {
        backupClaimedItems.remove(uuid)
      } else {
        // Admitting here as well lets an item that was never staged still count in total when it
        // completes.
        backupAdmittedItems.add(uuid)
        backupCompletedItems.add(uuid)
        backupClaimedItems.remove(uuid)
        progressState.update { current ->
          current.copy(
            active = backupAdmittedItems.any { it !in backupCompletedItems },
            done = backupCompletedItems.size,
            total = backupAdmittedItems.size,
            currentUuid = uuid,
            activeItemUuids = buildPendingSet(),
          )
        }
      }
    }
  }

  /**
   * Clears any pending flush request, then admits the offered items subject to exclusions and stop
   * flags, and republishes both lanes.
   */
  override suspend fun stageBackupCandidates(backupItems: LinkedHashSet<String>, restoreItems: LinkedHashSet<String>) {
    mutex.withLock {
      flushRequested.value = false
      // Consumes the one-shot confirm flag set from a restored snapshot.
      if (clearStagedOnConfirm) {
        stagedSet.clear()
        clearStagedOnConfirm = false
      }
      var restore: Collection<String> = restoreItems
      if (restoreStopRequested) {
        // After a restore stop only documents already in progress are accepted; the rest is deferred.
        val kept = restore.filter { it in restoreCompletedDocs || it in restoreClaimedDocs || it in bulkRestoreDocs }
        deferredRestoreDocs.addAll(restore.minus(kept.toSet()))
        restore = kept
      }
      // Exclusions are applied before the stop filter, so an excluded item stays out even if it
      // was claimed.
      var backup = backupItems.filter { it !in backupExcludedItems }
      if (backupStopRequested) {
        backup = backup.filter { it in backupCompletedItems || it in backupClaimedItems }
      }
      backupAdmittedItems.addAll(backup)
      restoreAdmittedDocs.addAll(restore)
      // The backup lane reports active whenever this call offered any item, even one already
      // completed.
      progressState.update { current ->
        current.copy(
          active = backup.isNotEmpty() || backupAdmittedItems.any { it !in backupCompletedItems },
          done = backupCompletedItems.size,
          total = backupAdmittedItems.size,
          currentUuid = null,
          activeItemUuids = buildPendingSet(),
        )
      }
      itemState.update { current ->
        current.copy(
          active = restore.isNotEmpty() || restoreAdmittedDocs.any { it !in restoreCompletedDocs },
          done = restoreCompletedDocs.size,
          total = restoreAdmittedDocs.size,
          currentUuid = null,
          activeItemUuids = buildClaimedSet(),
          docDone = restoreCompletedDocs.size,
          docTotal = restoreAdmittedDocs.size,
        )
      }
    }
  }

  /**
   * Checks run in order: excluded items are skipped even during a stop, and during a backup stop
   * only items already claimed may be claimed again.
   */
  override suspend fun backupItemClaimed(uuid: String): ItemClaim = mutex.withLock {
    if (uuid in backupExcludedItems) return@withLock ItemClaim.SkipItem
    if (backupActive && backupStopRequested && uuid !in backupClaimedItems) {
      return@withLock ItemClaim.StopLane
    }
    backupClaimedItems.add(uuid)
    backupAdmittedItems.add(uuid)
    progressState.update {
      it.copy(
        active = true,
        done = backupCompletedItems.size,
        total = backupAdmittedItems.size,
        currentUuid = uuid,
        activeItemUuids = buildPendingSet(),
      )
    }
    ItemClaim.Claimed
  }

  /**
   * The backup flag is set only when backup items were offered and the lane has admitted
   * something; nothing here clears either flag.
   */
  override suspend fun confirmItemWork(backupItems: Collection<String>, restoreItems: Collection<String>) {
    mutex.withLock {
      if (backupItems.isNotEmpty() && backupAdmittedItems.isNotEmpty()) {
        progressState.update { it.copy(confirmedItemWork = true) }
      }
      if (restoreItems.isNotEmpty()) {
        itemState.update { it.copy(confirmedItemWork = true) }
      }
    }
  }

  /**
   * Replaces the document's blob entry with 0 of 0, so a total set earlier by setDocBlobTotal is
   * lost; setting the total after the claim keeps it.
   */
  override suspend fun restoreDocClaimed(uuid: String) {
    mutex.withLock {
      restoreClaimedDocs.add(uuid)
      restoreAdmittedDocs.add(uuid)
      itemState.update { current ->
        withRestoreTotals(
          current.copy(
            activeDocs = current.activeDocs.filterNot { it.uuid == uuid }.plus(DocBlobProgress(uuid, 0, 0))
          )
        )
      }
    }
  }

  /**
   * The increment is capped at blobTotal: with 4 of 5 done two steps leave 5, and with a total of
   * 0 the count stays 0.
   */
  override suspend fun backupBlobStep(uuid: String) {
    mutex.withLock {
      progressState.update {
        it.copy(currentUuid = uuid, blobDone = minOf(it.blobDone + 1, it.blobTotal))
      }
    }
  }

  /**
   * Advances both the lane counter and the matching document's counter, each capped at its own
   * total; an unknown uuid only moves the lane counter.
   */
  override suspend fun restoreBlobStep(uuid: String) {
    mutex.withLock {
      itemState.update { current ->
        current.copy(
          blobDone = minOf(current.blobDone + 1, current.blobTotal),
          activeDocs = current.activeDocs.map { doc ->
            if (doc.uuid == uuid) doc.copy(blobDone = minOf(doc.blobDone + 1, doc.blobTotal)) else doc
          },
        )
      }
    }
  }

  /**
   * Adds to the running total, which only starts over when the whole snapshot is reassigned.
   */
  override suspend fun restoreBlobTotal(count: Int) {
    mutex.withLock {
      itemState.update { it.copy(blobTotal = it.blobTotal + count) }
    }
  }

  /**
   * Admits the id to the backup lane and marks the lane active, without recording completion or a
   * claim.
   */
  override suspend fun removeActiveItem(uuid: String) {
    mutex.withLock {
      backupAdmittedItems.add(uuid)
      progressState.update {
        it.copy(active = true, total = backupAdmittedItems.size, activeItemUuids = buildPendingSet())
      }
    }
  }

  override suspend fun backupBlobTotal(count: Int) {
    mutex.withLock {
      progressState.update { it.copy(blobTotal = it.blobTotal + count) }
    }
  }

  /**
   * Admitted items not yet completed come first, in admission order, followed by the claimed
   * items: admitted {a,b}, completed {a}, claimed {c} give {b,c}.
   */
  private fun buildPendingSet(): LinkedHashSet<String> {
    val out = linkedSetOf<String>()
    backupAdmittedItems.forEach { documentId ->
      if (documentId !in backupCompletedItems) {
        out.add(documentId)
      }
    }
    out.addAll(backupClaimedItems)
    return out
  }

  /**
   * The restore counterpart of buildPendingSet: uncompleted admitted documents first, then claimed
   * documents.
   */
  private fun buildClaimedSet(): LinkedHashSet<String> {
    val out = linkedSetOf<String>()
    restoreAdmittedDocs.forEach { if (it !in restoreCompletedDocs) out.add(it) }
    out.addAll(restoreClaimedDocs)
    return out
  }

  /**
   * Folder and document ids are merged into one set of backup items; stale revisions and a pending
   * backup stop make the call a no-op.
   */
  suspend fun mergeBackupSets(
    activeRevision: Long,
    folderUuids: LinkedHashSet<String>,
    docUuids: LinkedHashSet<String>,
  ) {
    mutex.withLock {
      if (activeRevision != revision.value || backupStopRequested) {
        return
      }
      // Even when every id is already admitted, the call still marks the lane active and advances
      // admissionRevision.
      val stageable = linkedSetOf<String>()
      folderUuids.forEach { docUuid ->
        if (docUuid.isNotBlank()) {
          stageable.add(docUuid)
        }
      }
      docUuids.forEach { docUuid ->
        if (docUuid.isNotBlank()) {
          stageable.add(docUuid)
        }
      }
      if (stageable.isEmpty()) {
        return
      }
      backupAdmittedItems.addAll(stageable)
      progressState.update {
        it.copy(active = true, total = backupAdmittedItems.size,
          activeItemUuids = buildPendingSet(), admissionRevision = it.admissionRevision.revisionOrNext())
      }
    }
  }

  /**
   * Ignores stale revisions but not restore stops; the ids are listed as bulk documents, so a
   * later stop will not defer them.
   */
  suspend fun recordRestoredDocs(
    activeRevision: Long,
    docUuids: Collection<String>,
  ) {
    mutex.withLock {
      if (activeRevision != revision.value) {
        return
      }
      val stageable = linkedSetOf<String>()
      docUuids.forEach { docUuid ->
        if (docUuid.isNotBlank()) {
          stageable.add(docUuid)
        }
      }
      if (stageable.isEmpty()) {
        return
      }
      bulkRestoreDocs.addAll(stageable)
      val before = restoreAdmittedDocs.size
      restoreAdmittedDocs.addAll(stageable)
      // They are listed as bulk documents even when already admitted; the snapshot is republished
      // only when the admitted set grows.
      if (restoreAdmittedDocs.size == before) {
        return
      }
      itemState.update {
        it.copy(
          active = true,
          done = restoreCompletedDocs.size,
          total = restoreAdmittedDocs.size,
          activeItemUuids = buildClaimedSet(),
          docDone = restoreCompletedDocs.size,
          docTotal = restoreAdmittedDocs.size,
        )
      }
    }
  }

  /**
   * Subtracts only ids still pending from both pairs, so ids already moved by markReconciling stay
   * in the folder/doc pair.
   */
  suspend fun clearPendingReconciliation() {
    mutex.withLock {
      if (pendingFolderUuids.isNotEmpty() || pendingDocUuids.isNotEmpty()) {
        val folders = pendingFolderUuids.toSet()
        val docs = pendingDocUuids.toSet()
        pendingFolderUuids.clear()
        pendingDocUuids.clear()
        setState.update { h ->
          h.copy(
            folderUuids = h.folderUuids.minus(folders),
            docUuids = h.docUuids.minus(docs),
            localBackupFolderUuids = h.localBackupFolderUuids.minus(folders),
            localBackupDocUuids = h.localBackupDocUuids.minus(docs),
          )
        }
      }
    }
  }

  /**
   * Recomputes restore totals only when something was staged, so calling it with an empty set
   * emits nothing.
   */
  suspend fun clearPendingSet() {
    mutex.withLock {
      if (stagedSet.isNotEmpty()) {
        stagedSet.clear()
        itemState.update { withRestoreTotals(it) }
      }
    }
  }

  /**
   * Callers must hold the lock; stagedSet, the pending reconciliation sets, the revision and the
   * flows are left for the caller to handle.
   */
  private fun resetLaneState() {
    backupAdmittedItems.clear()
    backupCompletedItems.clear()
    backupClaimedItems.clear()
    backupExcludedItems.clear()
    restoreAdmittedDocs.clear()
    restoreCompletedDocs.clear()
    restoreClaimedDocs.clear()
    bulkRestoreDocs.clear()
    deferredRestoreDocs.clear()
    bulkRestoreActive = false
    restoreStopRequested = false
    clearStagedOnConfirm = false
    backupActive = false
    backupStopRequested = false
  }

  /**
   * Changes only the snapshot; the sets stay the same, so the next rebuild from them can make the
   * lane active again.
   */
  suspend fun setBackupLaneActive(active: Boolean) {
    mutex.withLock {
      progressState.update {
        it.copy(
          active = active,
          currentUuid = null,
          activeItemUuids = if (active) it.activeItemUuids else emptySet(),
        )
      }
    }
  }

  /**
   * Reads the StateFlow value without locking.
   */
  fun getRevision(): Long = revision.value

  /** Drops the given items from the backup lane and from pending reconciliation. */
  suspend fun backupLaneCompleted(
    activeRevision: Long,
    processedDocs: LinkedHashSet<String>,
  ) {
    // Stale revisions and all-blank input do nothing; otherwise the processed ids leave pending
    // reconciliation and both document sets of the snapshot.
    mutex.withLock {
      if (activeRevision != revision.value) {
        return
      }
      val completed = processedDocs.filterNotTo(LinkedHashSet<String>()) { it.isBlank() }
      if (completed.isEmpty()) {
        return
      }
      pendingDocUuids.removeAll(completed)
      setState.update { h ->
        h.copy(
          docUuids = h.docUuids.minus(completed),
          localBackupDocUuids = h.localBackupDocUuids.minus(completed),
        )
      }
      // Ids already excluded stop here, so repeating a call changes the backup counts only once.
      val confirmed = completed.minus(backupExcludedItems)
      if (confirmed.isEmpty()) {
        return
      }
      // Excluded items leave all three backup sets, so both done and total shrink: admitted {a,b},
      // completed {a} and processed {a} give done 0 and total 1.
      backupExcludedItems.addAll(confirmed)
      backupAdmittedItems.removeAll(confirmed)
      backupCompletedItems.removeAll(confirmed)
      backupClaimedItems.removeAll(confirmed)
      // currentUuid is cleared only when it names one of the newly excluded items.
      progressState.update { current ->
        current.copy(
          active = backupAdmittedItems.any { it !in backupCompletedItems },
          done = backupCompletedItems.size,
          total = backupAdmittedItems.size,
          currentUuid = current.currentUuid?.takeUnless { it in confirmed },
          activeItemUuids = buildPendingSet(),
        )
      }
    }
  }

  /**
   * Ends the session: reconciliation shows only what is still pending, the backup lane goes idle,
   * and the restore lane keeps only unfinished staged documents.
   */
  suspend fun finishSession() {
    mutex.withLock {
      flushRequested.value = false
      if (clearStagedOnConfirm) {
        stagedSet.clear()
        clearStagedOnConfirm = false
      }
      setState.value = SyncReconciliationProgress(
        pendingFolderUuids.toSet(),
        pendingDocUuids.toSet(),
        pendingFolderUuids.toSet(),
        pendingDocUuids.toSet(),
      )
      progressState.update { it.copy(active = false, currentUuid = null, activeItemUuids = emptySet()) }
      // Example: staged {a,b}, completed {a,c} leave {b}, so done is 2 and total 3 with the lane
      // still active.
      itemState.update { current ->
        // Staged documents that are not restored yet stay visible after the session ends.
        val remaining = stagedSet.filterNotTo(LinkedHashSet<String>()) { it in restoreCompletedDocs }
        if (remaining.isEmpty()) {
          current.copy(active = false, currentUuid = null, activeItemUuids = emptySet(), activeDocs = emptyList())
        } else {
          val done = restoreCompletedDocs.size
          current.copy(
            active = true,
            done = done,
            total = done + remaining.size,
            currentUuid = null,
            activeItemUuids = remaining,
            docDone = done,
            docTotal = done + remaining.size,
            activeDocs = emptyList(),
          )
        }
      }
    }
  }

  /**
   * True only for a stop requested while a bulk backup was flagged active.
   */
  suspend fun isBackupStopRequested(): Boolean = mutex.withLock {
    backupActive && backupStopRequested
  }

  suspend fun isBulkRestoreStopRequested(): Boolean = mutex.withLock {
    bulkRestoreActive && restoreStopRequested
  }

  /** The revision a local change is stamped with. */
  fun nextStamp(): Long = revision.value

  /** A local change stamped with [stamp] reactivates the backup lane of that revision. */
  suspend fun markChanged(stamp: Long) {
    bumpBackupAdmission(stamp)
  }

  /** A local reset stamped with [stamp] stops both lanes of that revision. */
  suspend fun markReset(stamp: Long) {
    requestStop(stamp)
  }

  /** Drive storage is full: the backup lane stops showing progress. */
  suspend fun markStorageFull() {
    setBackupLaneActive(false)
  }

  /** Whether another round must follow this run; published as flushRequestedFlow. */
  suspend fun setFollowUpNeeded(needed: Boolean) {
    mutex.withLock { flushRequested.value = needed }
  }

  /**
   * After Long.MAX_VALUE the next value is 1, instead of overflowing to Long.MIN_VALUE.
   */
  private fun Long.revisionOrNext(): Long = if (this == Long.MAX_VALUE) 1L else this + 1L
}
