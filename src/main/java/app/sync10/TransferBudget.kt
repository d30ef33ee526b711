package app.sync10

import app.sync.errors.rethrowSyncError
import app.sync.manifest.Blob
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sync.remote.RemoteRecord

/**
 * Tracks the remaining transfer budget of the current session and reports
 * every change of it through [onConsume].
 */
internal class TransferBudget(
    private val onConsume: suspend (operationId: String, consumedBytes: Long) -> Unit,
) {
    private val mutex = Mutex()
    private var operationId: String? = null
    private var remaining: Long? = null

    /**
     * File ids already counted in this session; cleared by startSession.
     */
    private val seen = HashSet<String>()

    /**
     * Adds [deltaBytes] to the remaining budget (never below zero) and marks
     * [fileIds] as seen; the new figure is reported only when it changed.
     */
    suspend fun spendBudget(deltaBytes: Long, fileIds: Collection<String>) {
        val event = mutex.withLock {
            // Before startSession nothing is tracked, so the call does nothing.
            val op = operationId ?: return
            val rem = remaining ?: return
            seen += fileIds
            val apply = max(0L, rem + deltaBytes)
            if (apply != rem) {
                remaining = apply
                op to apply
            } else null
        }
        // The callback runs outside the lock, so it may call back into this budget without
        // blocking on the non-reentrant Mutex.
        event?.let { notifyConsumed(it.first, it.second) }
    }

    /** Subtracts the sizes of the [fileIds] in [remote] that were not seen before. */
    suspend fun chargeMissing(fileIds: Collection<String>, remote: RemoteRecord) {
        if (fileIds.isEmpty()) return
        val event = mutex.withLock {
            val op = operationId ?: return
            val rem = remaining ?: return
            var delta = 0L
            for (id in fileIds) {
                if (id in seen) continue
                // Ids absent from remote or of zero size stay unseen, so a later call may still
                // charge them.
                val size = remote.blobsByFileId[id]?.sizeBytes ?: 0L
                if (size > 0) { delta += size; seen += id }
            }
            if (delta <= 0) return@withLock null
            // With remaining 100 and unseen sizes 40 and 80, delta is 120 and remaining clamps to
            // 0.
            val apply = max(0L, rem - delta)
            remaining = apply
            op to apply
        }
        event?.let { notifyConsumed(it.first, it.second) }
    }

    suspend fun chargeRange(blob: Blob, targetFileId: String?, deltaBytes: Long) {
        val matches = targetFileId != null && targetFileId == blob.fileId
        val id = targetFileId?.takeIf { matches && deltaBytes > 0 }
        // For a matching blob of 100 bytes and deltaBytes 30, this adds 70 and marks the id seen;
        // otherwise it adds 100 and marks nothing.
        spendBudget(if (matches) blob.sizeBytes - deltaBytes else blob.sizeBytes, listOfNotNull(id))
    }

    private suspend fun notifyConsumed(op: String, amount: Long) {
        try {
            onConsume(op, amount)
        } catch (t: Exception) {
            t.rethrowSyncError()
        }
    }

    suspend fun startSession(operationId: String, remote: RemoteRecord) {
        val hydrated = remote.blobs.sumOf { it.sizeBytes }
        mutex.withLock {
            this.operationId = operationId
            this.remaining = hydrated
            seen.clear()
        }
        notifyConsumed(operationId, hydrated)
    }
}
