/*
 * Hands folder and document lists plus pulled blobs to applyDownloadLocked while holding the
 * shared LocalRecordManager mutex, and returns its result as a list.
 */
package app.sync7

import app.sync.manifest.Folder
import app.sync.manifest.Document
import lorbetor.PullBlob

class ApplyDownloadAction(
    private val local: List<Folder>,
    private val remote: List<Document>,
    private val manager: LocalRecordManager,
    private val deletes: List<Folder>,
    private val deletesRemote: List<Document>,
    private val downloads: List<PullBlob>,
) {
    private val mutex = LocalRecordManager.mutex

    suspend fun execute(): List<Any> {
        // Only local and remote decide the early return, so with both empty nothing is applied
        // even if deletes or downloads hold entries.
        if (local.isEmpty() && remote.isEmpty()) {
            return emptyList<Any>()
        }
        mutex.lock()
        try {
            return manager.applyDownloadLocked(
                deletes,
                deletesRemote,
                local,
                remote,
                downloads,
            ) as List<Any>
        } finally {
            // Runs in finally, so the lock is released even when the apply throws.
            mutex.unlock()
        }
    }
}
