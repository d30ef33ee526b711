/*
 * Applies pulled deletions to local records while holding the mutex shared through
 * LocalRecordManager, so it runs serialized with other actions that lock that mutex.
 */
package app.sync7

import app.sync5.PullDelete

class ApplyDeleteAction(
    private val manager: LocalRecordManager,
    private val deletes: List<PullDelete>,
    private val deletesRemote: List<PullDelete>,
) {
    private val mutex = LocalRecordManager.mutex

    suspend fun execute(): List<Any> {
        // With both lists empty, an empty list is returned and the lock is never taken.
        if (deletes.isEmpty() && deletesRemote.isEmpty()) {
            return emptyList<Any>()
        }
        mutex.lock()
        try {
            return applyDeleteLocked(manager, deletes, deletesRemote) as List<Any>
        } finally {
            mutex.unlock()
        }
    }
}
