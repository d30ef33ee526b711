package sync.progress

/** Per-document blob progress, listed in [SyncLaneProgress.activeDocs]. */
data class DocBlobProgress(val uuid: String, val blobDone: Int, val blobTotal: Int)
