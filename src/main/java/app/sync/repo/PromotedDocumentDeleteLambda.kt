/*
 * Promotes a recorded local-only document deletion to a queued remote delete: it deletes the
 * matching deletion entry, passing the observed timestamp, and enqueues a delete_remote_document
 * operation only when that removed a row.
 */
package app.sync.repo

import app.sync4.SyncOperation

internal class PromotedDocumentDeleteLambda(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountId: String,
    private val docUuid: String,
    private val observedUpdatedAt: Long,
) {
    suspend operator fun invoke(): Boolean {
        val updated = repo.deletionDao.deleteEntry(
            googleId = accountId,
            itemType = "document",
            itemUuid = docUuid,
            deletedAt = observedUpdatedAt,
        )
        // Zero rows means nothing matched, so nothing is queued and the caller sees false.
        if (updated == 0) return false

        val now = System.currentTimeMillis()
        val promotedOperation = SyncOperation(
            enqueuedAt = observedUpdatedAt,
            updatedAt = now,
            googleId = accountId,
            operationType = "delete_remote_document",
            itemUuid = docUuid,
        )
        repo.recordDao.enqueue(listOf(promotedOperation))
        return true
    }
}
