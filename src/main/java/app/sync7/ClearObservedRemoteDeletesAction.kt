/*
 * Passes three observed maps of string keys to Long values to the operation repository's
 * enqueueDeletes for the manager's googleId, as folder, document and page-deletion updates
 * respectively.
 */
package app.sync7

class ClearObservedRemoteDeletesAction(
    private val manager: LocalRecordManager,
    private val observedLocal: LinkedHashMap<String, Long>,
    private val observedRemote: LinkedHashMap<String, Long>,
    private val observedOther: LinkedHashMap<String, Long>,
) {
    suspend fun execute() {
        manager.operationRepo.enqueueDeletes(
            accountId = manager.googleId,
            folderDeletes = observedLocal,
            documentDeletes = observedRemote,
            pageDeletionUpdates = observedOther,
        )
    }
}
