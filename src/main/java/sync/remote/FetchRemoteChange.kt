package sync.remote

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun RemoteRecordManager.fetchRemoteChange(
    driveRootFolder: String,
    startPageToken: String
) = coroutineScope {
    // Layout and change list are loaded in parallel; the change list is awaited first
    val layoutReady = async {
        loadLayout(driveRootFolder)
    }
    val changeReady = async {
        driveClient.listChanges(startPageToken)
    }
    // Result pairs changes first, layout second; if either load fails, coroutineScope cancels the
    // other and rethrows.
    changeReady.await() to layoutReady.await()
}
