/*
 * Records three observed maps of string keys to Long values with the local-only deletion
 * repository for the manager's googleId, passed as folders, documents and pages respectively.
 */
package app.sync7

class ClearObservedLocalDeletesAction(
    private val manager: LocalRecordManager,
    private val observedLocal: LinkedHashMap<String, Long>,
    private val observedRemote: LinkedHashMap<String, Long>,
    private val observedOther: LinkedHashMap<String, Long>,
) {
    suspend fun execute() {
        manager.localOnlyDeletionRepo.recordAllLevels(
            accountUuid = manager.googleId,
            folders = observedLocal,
            documents = observedRemote,
            pages = observedOther,
        )
    }
}
