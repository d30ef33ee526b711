package sync.remote

/** The committed remote snapshot's rows: one meta per folder or document, and the blob references. */
data class RemoteSnapshotData(
    val meta: List<RemoteSnapshotMeta>,
    val blobs: List<RemoteSnapshotBlob>,
)
