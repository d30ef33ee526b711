/*
 * Document-only counterpart of the folder-and-document recording: queues the remote document
 * delete and page-delete publish for the document UUIDs, then upserts document deletion entries.
 */
package app.sync.repo

internal class RecordDocumentDeletionsLambda(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountId: String,
    private val facts: SyncDeletionFacts,
) {
    suspend operator fun invoke() {
        repo.recordInChunks(accountId, "delete_remote_document", facts.docUuids)
        repo.recordInChunks(accountId, "publish_document_page_delete", facts.docUuids)
        repo.upsertDeletions(accountId, "document", facts.docUuids)
    }
}
