/*
 * Holds one googleId's baseline: a file id with md5, modified time, identity version and
 * fileVersion, the only nullable field, plus a fingerprint, revision and rs/rl slots.
 */
package app.sync4

data class SyncLegacyBaseline(
    val googleId: String,
    val fileId: String,
    val fileVersion: Long?,
    val md5: String,
    val modifiedTime: Long,
    val identityVersion: Int,
    val pendingLargeDeleteFingerprint: String,
    val publishedNativeRevision: String,
    val updatedAt: Long,
    val rs1: String,
    val rs2: String,
    val rs3: String,
    val rs4: String,
    val rs5: String,
    val rl1: Long,
    val rl2: Long,
    val rl3: Long,
    val rl4: Long,
    val rl5: Long
)
