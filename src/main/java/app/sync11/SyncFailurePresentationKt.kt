/*
 * Maps a run policy to its failure presentation: restore-only runs use the Restore lane and all
 * others use Backup, with the flag set for User request origins.
 */
package app.sync11

import app.sync.RestoreTrigger
import app.sync.SyncRunPolicy

internal fun SyncRunPolicy.toFailurePresentation(): SyncFailurePresentation {
    val lane =
        if (runRestore && !runBackup) {
            ResultKind.Restore
        } else {
            ResultKind.Backup
        }
    return SyncFailurePresentation(
        lane = lane,
        useRefreshFailedOutsideSyncPages = requestOrigin == RestoreTrigger.User,
    )
}
