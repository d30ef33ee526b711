package app.sync2

/**
 * Adds nothing of its own: both lists reach upsertPreservingStatusesImpl as given.
 */
internal suspend fun SyncStateDaoImpl.upsertPreservingStatusesStraight(
    entities: ArrayList<SyncDocumentState>,
    statuses: List<String>,
) {
    upsertPreservingStatusesImpl(entities, statuses)
}
