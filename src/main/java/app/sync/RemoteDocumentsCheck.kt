/*
 * Returns true when nativeStore.containsCommittedMetadata reports true for remoteMap's keys with
 * no folder ids; only when it reports false is stateStore.hasNewerDocument asked, with the full
 * remote times.
 */
package app.sync

import app.sync9.Sync3Repositories

internal class RemoteDocumentsCheck(
    private val key: String,
    private val remoteState: Sync3Repositories,
    private val remoteMap: LinkedHashMap<String, Long>,
) {
    suspend fun invoke(): Boolean =
        remoteState.nativeStore.containsCommittedMetadata(key, folderIds = emptyList(), documentIds = remoteMap.keys) ||
            remoteState.stateStore.hasNewerDocument(key, itemType = "document", remoteTimes = remoteMap)
}
