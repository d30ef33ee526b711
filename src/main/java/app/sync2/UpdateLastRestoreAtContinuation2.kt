/*
 * Suspending pass-through of googleId and both longs to updateLastRestoreAt.
 */
package app.sync2

suspend fun updateLastRestoreAtContinuation2(
    dao: SyncAccountDaoImpl,
    googleId: String,
    receiptTags: Long,
    now: Long,
) {
    dao.updateLastRestoreAt(googleId, receiptTags, now)
}
