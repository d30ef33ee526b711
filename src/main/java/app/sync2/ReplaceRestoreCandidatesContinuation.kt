/*
 * Fixes the cloud state to "restorable" and the failure state to "failed", and forwards the
 * account, the uuid list and the other list unchanged.
 */
package app.sync2

internal suspend fun SyncStateDaoImpl.replaceRestoreCandidates(
    googleId: String,
    activeDocumentUuids: List<String>,
    sourceModifiedAtList: ArrayList<String>,
) {
    replaceRestoreCandidateProjectionImpl(
        googleId = googleId,
        cloudState = "restorable",
        failureState = "failed",
        activeDocumentUuids = activeDocumentUuids,
        sourceModifiedAtList = sourceModifiedAtList,
    )
}
