package app.sync7

import java.util.AbstractCollection

/**
 * Clears the deferred remote-delete propagation entries for the given collections.
 */
class ClearDeferredDeleteAction(
    private val manager: LocalRecordManager,
    private val paths: AbstractCollection<String>,
    private val keys: AbstractCollection<String>,
) {
    /**
     * Runs without LocalRecordManager.mutex; both collections go to the repository in one call.
     */
    suspend fun execute() {
        manager.operationRepo.enqueueDeferredDeletes(manager.googleId, paths, keys)
    }
}
