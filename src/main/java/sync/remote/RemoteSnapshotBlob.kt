package sync.remote

/**
 * One Drive blob's type, size, md5 and optional owning document and page.
 */
data class RemoteSnapshotBlob(
    val driveFileId: String,
    val blobType: String,
    val sizeBytes: Long,
    val md5: String,
    val docUuid: String?,
    val pageUuid: String?,
)
