/*
 * Merges a sync checkpoint's folder and doc changes into local records through LocalChangeMerger
 * while holding the shared mutex, returning without locking when both are empty.
 */
package app.sync7

class MarkSyncedAction(
    private val changesInput: SyncCheckpoint,
    private val manager2: LocalRecordManager,
) {
    private val mutex = LocalRecordManager.mutex

    suspend fun execute() {
        if (changesInput.folders.isEmpty() && changesInput.docs.isEmpty()) {
            return
        }
        mutex.lock()
        try {
            LocalChangeMerger.merge(manager2, changesInput)
        } finally {
            mutex.unlock()
        }
    }
}
