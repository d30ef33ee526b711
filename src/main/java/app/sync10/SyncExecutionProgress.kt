/*
 * Tracks backup and restore progress for one sync run and reports it to a SyncProgressBackend.
 * start resets the counters from a SyncDelta and registers the work, admit calls raise a limit by
 * one for items added later, and mark calls advance the matching count. The four counters are
 * changed only under the Mutex, while backend calls and onComplete run outside it.
 */
package app.sync10

import app.sync5.SyncDelta
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sync.progress.SyncProgressBackend

internal class SyncExecutionProgress(
    private val executor: SyncProgressBackend,
    private val onComplete: (suspend () -> Unit)
) {
    private val mutex = Mutex()
    private var backupLimit = 0
    private var backupCount = 0
    private var restoreLimit = 0
    private var restoreCount = 0

    suspend fun admitBackup(uuid: String) {
        // Only the limit grows here; unlike a restore admit, the item is also removed from the
        // backend's active set before it is confirmed.
        mutex.withLock { backupLimit += 1 }
        executor.removeActiveItem(uuid)

        executor.confirmItemWork(setOf(uuid), emptySet())
        onComplete()
    }

    suspend fun admitTargetedRestore(uuid: String) {
        mutex.withLock { restoreLimit += 1 }

        executor.confirmItemWork(emptySet(), setOf(uuid))
        onComplete()
    }

    suspend fun markBackup(uuid: String) {
        val (limit, current) = mutex.withLock {
            // A mark that arrives while the limit is zero, such as before start or any admit, is
            // dropped without a report.
            if (backupLimit <= 0) return
            backupCount += 1
            // The stored count may run past the limit; only the reported value is capped.
            backupLimit to minOf(backupCount, backupLimit)
        }
        // With a limit of 2, a third mark stores a count of 3 but reports 2 of 2.
        executor.recordBlobProgress(current, limit, uuid)
    }

    suspend fun markRestore(uuid: String) {
        val (limit, current) = mutex.withLock {
            if (restoreLimit <= 0) return
            restoreCount += 1
            // The stored count may run past the limit; only the reported value is capped.
            restoreLimit to minOf(restoreCount, restoreLimit)
        }
        executor.recordDocProgress(current, limit, uuid)
    }

    suspend fun admitRetry(docUuid: String, totalBlobs: Int) {
        executor.setDocBlobTotal(docUuid, totalBlobs)
    }

    suspend fun start(delta: SyncDelta) {
        // Insertion order puts updated pushes before created ones, and a uuid that appears in both
        // lists counts only once toward backupLimit.
        val prioritizedBackupUuids = LinkedHashSet<String>()
        prioritizedBackupUuids += delta.push.updated.map { it.uuid }
        prioritizedBackupUuids += delta.push.created.map { it.uuid }
        val prioritizedRestoreUuids = LinkedHashSet<String>()
        // Only pulled updates feed the restore set and its limit.
        delta.pull.updated.forEach { prioritizedRestoreUuids += it.uuid }

        mutex.withLock {
            backupLimit = prioritizedBackupUuids.size
            backupCount = 0
            restoreLimit = prioritizedRestoreUuids.size
            restoreCount = 0
        }

        executor.stageBackupCandidates(prioritizedBackupUuids, prioritizedRestoreUuids)

        executor.confirmItemWork(prioritizedBackupUuids, prioritizedRestoreUuids)

        // Only call onComplete when there is actually sync work.
        if (prioritizedBackupUuids.isNotEmpty() || prioritizedRestoreUuids.isNotEmpty()) {
            onComplete()
        }
    }
}
