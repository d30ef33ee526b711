/*
 * Declares the suspending callbacks through which sync work reports reconciliation, backup
 * staging, per-document and per-blob progress, lane activity and admission revision. Only
 * recordDocProgress, recordBlobProgress and stageBackupCandidates must be implemented. Every other
 * method has a default body that does nothing, except backupItemClaimed, which returns
 * ItemClaim.Claimed.
 */
package sync.progress

import java.util.LinkedHashSet

/**
 * Backend notified of sync progress changes; most methods default to doing nothing.
 */
interface SyncProgressBackend {
    suspend fun markReconciling(folderUuids: ArrayList<String>, docUuids: ArrayList<String>) {}

    suspend fun setDocBlobTotal(uuid: String, total: Int) {}

    suspend fun recordDocProgress(done: Int, total: Int, uuid: String)

    suspend fun recordBlobProgress(done: Int, total: Int, uuid: String)

    suspend fun stageBackupCandidates(folderUuids: LinkedHashSet<String>, docUuids: LinkedHashSet<String>)

    /**
     * Without an override, every uuid is reported as claimed.
     */
    suspend fun backupItemClaimed(uuid: String): ItemClaim = ItemClaim.Claimed

    suspend fun confirmItemWork(folderDelta: Collection<String>, docDelta: Collection<String>) {}

    suspend fun completeDocument(uuid: String) {}

    suspend fun failDocument(uuid: String) {}

    suspend fun resetDocument(uuid: String) {}

    suspend fun setLaneActive(lane: Int) {}

    suspend fun removeActiveItem(uuid: String) {}

    suspend fun setAdmissionRevision(revision: Int) {}

    suspend fun restoreDocClaimed(uuid: String) {}

    suspend fun backupBlobStep(uuid: String) {}

    suspend fun restoreBlobStep(uuid: String) {}

    suspend fun restoreBlobTotal(count: Int) {}

    suspend fun backupBlobTotal(count: Int) {}
}
