/*
 * Hands both lists of pulled deletes, unchanged and in order, to enqueueRemoteEntries for the
 * manager's googleId.
 */
package app.sync7

import app.sync5.PullDelete

class DeferRemoteDeletePropagationAction(
    private val manager: LocalRecordManager,
    private val deferred: List<PullDelete>,
    private val deferredAll: List<PullDelete>,
) {
    suspend fun execute() {
        manager.operationRepo.enqueueRemoteEntries(manager.googleId, deferred, deferredAll)
    }
}
