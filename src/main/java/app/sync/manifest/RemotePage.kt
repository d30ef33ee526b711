package app.sync.manifest

/**
 * One page of a document manifest as stored on the remote side. [origin] and [result] point at
 * the page's image files; either may be absent.
 */
data class RemotePage(
    val uuid: String,
    val fileName: String,
    val displayName: String,
    val pageOrder: Int,
    val createTime: Long,
    val lastEditTime: Long,
    val note: String,
    val aiFileType: String,
    val cropDataJson: String,
    val filterDataJson: String,
    val ocrResultJson: String,
    val origin: Blob?,
    val result: Blob?,
    val experienceTag: String,
    val otherJson: String
) {
    /** The time the page was last changed, used by the date comparators. */
    val modifiedTime: Long
        get() = lastEditTime
}
