/*
 * Suspending pass-through of googleId and both longs to updateLastBackupAt.
 */
package app.sync2

suspend fun updateLastBackupAtContinuation2(
    dao: SyncAccountDaoImpl,
    googleId: String,
    receiptTags: Long,
    now: Long,
) {
    dao.updateLastBackupAt(googleId, receiptTags, now)
}
