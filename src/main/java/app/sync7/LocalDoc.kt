package app.sync7

/** Snapshot of a local document with its pages. */
data class LocalDoc(
    val docUuid: String,
    val displayName: String,
    val createTime: Long,
    val lastEditTime: Long,
    val pinnedTime: Long,
    val pdfPageSizeType: String,
    val pdfPageOrientationType: String,
    val sharedTag: String,
    val pages: ArrayList<LocalPage>,
    val otherJson: String,
    val parentPath: String,
    val relativePath: String
)
