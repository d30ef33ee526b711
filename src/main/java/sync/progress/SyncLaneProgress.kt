package sync.progress

/** One transfer lane's live progress: item, document and blob counters plus the per-document blob
 *  progress of the active documents. */
data class SyncLaneProgress(
    val active: Boolean = false,
    /** True once item work has been confirmed for this lane. */
    val confirmedItemWork: Boolean = false,
    val done: Int = 0,
    val total: Int = 0,
    val currentUuid: String? = null,
    val activeItemUuids: Set<String> = emptySet(),
    val docDone: Int = 0,
    val docTotal: Int = 0,
    val blobDone: Int = 0,
    val blobTotal: Int = 0,
    val activeDocs: List<DocBlobProgress> = emptyList(),
    val admissionRevision: Long = 0L,
)
