/*
 * Describes snapshot metadata for one item of itemType, with its driveFileId, size, md5 and
 * remoteEditTime, and its content held as a JSON string.
 */
package app.sync4

data class SyncSnapshotMeta(
    val googleId: String,
    val itemType: String,
    val itemUuid: String,
    val driveFileId: String,
    val sizeBytes: Long,
    val md5: String,
    val remoteEditTime: Long,
    val payloadJson: String,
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
