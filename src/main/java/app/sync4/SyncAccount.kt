/*
 * Holds one account's sync state keyed by googleId: email, a change page token, a remote
 * generation id, five flags for pending backup or restore resumes, four timestamps and the rs1–rs5
 * and rl1–rl5 slots. Being a data class, equality compares every field and updates are made with
 * copy.
 */
package app.sync4

data class SyncAccount(
    val googleId: String,
    val email: String,
    val changePageToken: String,
    val remoteGenerationId: String,
    val pendingAutoBackupResume: Boolean,
    val pendingAutoRestoreResume: Boolean,
    val pendingManualBackupResume: Boolean,
    val pendingManualRestoreResume: Boolean,
    val pendingManualBulkRestoreResume: Boolean,
    val lastBackupAt: Long,
    val lastRestoreAt: Long,
    val lastSeenAt: Long,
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
) {
    /**
     * Gives a blank state for a googleId, with every string empty, every flag false and every Long
     * 0L; other fields are then set through copy.
     */
    constructor(googleId: String) : this(
        googleId = googleId,
        email = "",
        changePageToken = "",
        remoteGenerationId = "",
        pendingAutoBackupResume = false,
        pendingAutoRestoreResume = false,
        pendingManualBackupResume = false,
        pendingManualRestoreResume = false,
        pendingManualBulkRestoreResume = false,
        lastBackupAt = 0L,
        lastRestoreAt = 0L,
        lastSeenAt = 0L,
        updatedAt = 0L,
        rs1 = "",
        rs2 = "",
        rs3 = "",
        rs4 = "",
        rs5 = "",
        rl1 = 0L,
        rl2 = 0L,
        rl3 = 0L,
        rl4 = 0L,
        rl5 = 0L
    )
}
