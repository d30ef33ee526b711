/*
 * Suspending wrapper that passes googleId, the five pending flags and now unchanged, in the same
 * order, to the DAO's addPendingNetworkResume.
 */
package app.sync2

suspend fun addPendingNetworkResumeContinuation2(
    dao: SyncAccountDaoImpl,
    googleId: String,
    pendingFullSync: Boolean,
    pendingSyncDownloadedCover: Boolean,
    pendingSyncAllPrefs: Boolean,
    pendingPurgeLocalMetadata: Boolean,
    pendingWipeMetadata: Boolean,
    now: Long,
) {
    dao.addPendingNetworkResume(googleId, pendingFullSync, pendingSyncDownloadedCover, pendingSyncAllPrefs, pendingPurgeLocalMetadata, pendingWipeMetadata, now)
}
