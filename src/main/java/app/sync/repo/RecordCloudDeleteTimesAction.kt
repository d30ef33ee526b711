/*
 * A document-only variant of the cloud delete that flushes document and page UUIDs, inserts the
 * publish deletion batch, and enqueues one timestamped remote delete per document.
 */
package app.sync.repo

internal class RecordCloudDeleteTimesAction(
    private val repo: RemoteOperations,
    private val recordUuid: String,
    private val plan: SyncDeletionFacts,
    private val times: LinkedHashMap<String, Long>,
    private val fallbackTime: Long
) {
    suspend operator fun invoke() {
        val docUuids = plan.docUuids
        repo.flushInChunks(recordUuid, "document", docUuids)
        repo.flushInChunks(recordUuid, "page", plan.pageUuids)
        repo.insertChunked(recordUuid, "publish_document_page_delete", docUuids)

        // A UUID absent from times gets fallbackTime, so with times {a: 5} and fallbackTime 9, a
        // gets 5 and b gets 9.
        val docEntries = docUuids.map { uuid ->
            repo.newEntry(
                timestamp = times[uuid] ?: fallbackTime,
                accountId = recordUuid,
                actionType = "delete_remote_document",
                identifier = uuid
            )
        }
        repo.folderDao.enqueue(docEntries)
    }
}
