/*
 * Describes one snapshot blob by driveFileId, blobType, size and md5; docUuid and pageUuid are
 * nullable, so a blob may name neither.
 */
package app.sync4

data class SyncSnapshotBlob(
    val googleId: String,
    val driveFileId: String,
    val blobType: String,
    val sizeBytes: Long,
    val md5: String,
    val docUuid: String?,
    val pageUuid: String?,
    val rs1: String,
    val rs2: String,
    val rs3: String,
    val rs4: String,
    val rs5: String,
    val rl1: Long,
    val rl2: Long,
    val rl3: Long,
    val rl4: Long,
    val rl5: Long,
)
