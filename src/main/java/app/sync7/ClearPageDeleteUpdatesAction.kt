/*
 * Publishes the page-update map, string keys to Long values, as page deletes for the manager's
 * googleId.
 */
package app.sync7

class ClearPageDeleteUpdatesAction(
    private val manager: LocalRecordManager,
    private val pageUpdates: LinkedHashMap<String, Long>,
) {
    suspend fun execute() {
        manager.operationRepo.publishPageDeletes(
            accountId = manager.googleId,
            pageUuids = pageUpdates,
        )
    }
}
