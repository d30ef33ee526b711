/*
 * Stored row pairing a folder or doc JSON payload with its file metadata.
 */
package sync.remote

data class RemoteSnapshotMeta(
    val itemType: String,
    val itemUuid: String,
    val driveFileId: String,
    val sizeBytes: Long,
    val md5: String,
    val remoteEditTime: Long,
    val payloadJson: String
)
