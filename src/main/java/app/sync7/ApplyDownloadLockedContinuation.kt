/*
 * Forwards its five lists unchanged, in the same order, to syncRemoteDocuments;
 * ApplyDownloadAction calls it while holding the shared mutex.
 */
package app.sync7

import app.sync.manifest.Folder
import app.sync.manifest.Document
import lorbetor.PullBlob

suspend fun LocalRecordManager.applyDownloadLocked(
    deletes: List<Folder>,
    deletesRemote: List<Document>,
    local: List<Folder>,
    remote: List<Document>,
    downloads: List<PullBlob>,
) = syncRemoteDocuments(
    deletes,
    deletesRemote,
    local,
    remote,
    downloads,
)
