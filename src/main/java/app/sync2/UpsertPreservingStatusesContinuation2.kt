package app.sync2

import app.sync4.SyncState

/**
 * Adds nothing of its own: both lists reach upsertPreservingStatuses as given.
 */
internal suspend fun SyncStateDaoImpl.upsertPreservingStatusesStraight(
    entities: ArrayList<SyncState>,
    statuses: List<String>,
) {
    upsertPreservingStatuses(entities, statuses)
}
