/*
 * Holds the result lane and refresh-failure flag built from a run policy.
 */
package app.sync11

data class SyncFailurePresentation(
    val lane: ResultKind,
    val useRefreshFailedOutsideSyncPages: Boolean,
)
