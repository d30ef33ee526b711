/*
 * Holds the metadata of one local page, several fields stored as JSON strings, and optional origin
 * and result blobs.
 */
package app.sync7

data class LocalPage(
    val fileUuid: String,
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
    val origin: LocalBlob?,
    val result: LocalBlob?,
    val experienceTag: String,
    val otherJson: String
)
