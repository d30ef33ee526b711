/*
 * Records when an account last backed up and reads which backup and restore resumes are pending
 * for it, all through SyncAccountDao. updateLastSync reads the stored account first and writes
 * only when the new time is later. getAccountInfo maps the account row's five pending-resume
 * fields into a ResumeState.
 */
package app.sync.repo

import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.sync2.SyncAccountDao

class AccountSyncStore(
    val accountDao: SyncAccountDao,
) {
    suspend fun updateLastSync(googleId: String, timestamp: Long) {
        if (googleId.isBlank() || timestamp <= 0L) return
        val existing = accountDao.getAccount(googleId)
        // Only a newer backup time is recorded: once lastBackupAt is at or past timestamp, the call
        // does nothing. A missing account counts as 0.
        if ((existing?.lastBackupAt ?: 0L) >= timestamp) return
        // updatedAt is the wall clock at write time, kept apart from the backup timestamp passed
        // in.
        val updatedAt = System.currentTimeMillis()
        accountDao.updateLastBackupAt(googleId, timestamp, updatedAt)
    }

    suspend fun getAccountInfo(googleId: String): ResumeState {
        // A blank id and an id with no stored account both give ResumeState.DEFAULT.
        if (googleId.isBlank()) return ResumeState.DEFAULT
        val entity = accountDao.getAccount(googleId) ?: return ResumeState.DEFAULT
        // The automatic and manual lanes each pair a backup flag with a restore flag, and the
        // bulk-restore flag goes in as the third argument.
        return ResumeState(
            automatic = ResumeLanes(entity.pendingAutoBackupResume, entity.pendingAutoRestoreResume),
            manual = ResumeLanes(
                backup = entity.pendingManualBackupResume,
                restore = entity.pendingManualRestoreResume,
            ),
            entity.pendingManualBulkRestoreResume,
        )
    }
}
