/*
 * Requeues restores that a network drop interrupted. Expired active operations are removed first,
 * then pending restore_document operations name the items. Each of those items goes through
 * transitionBackedUpToRestorable with target restorable and four allowed source states.
 */
package app.sync9

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

suspend fun requeueRestoreAfterNetworkInterruption(
    database: SyncDatabase,
    accountId: String,
): Set<String> {
    database.operationDao.removeExpiredActive(accountId, System.currentTimeMillis())
    val itemUuids = buildSet {
        // Int.MAX_VALUE as the limit fetches all matches, and the set drops duplicate item UUIDs.
        database.operationDao.findActive(accountId, "restore_document", "pending", Int.MAX_VALUE)
            .forEach { operation -> add(operation.itemUuid) }
    }
    // An empty set returns early and skips all state changes.
    if (itemUuids.isEmpty()) return itemUuids
    val now = System.currentTimeMillis()
    val fromStates = listOf("restorable", "restore_requested", "restoring", "failed")
    itemUuids.toList().forEach { uuid ->
        database.stateDao.transitionBackedUpToRestorable(accountId, uuid, "restorable", now, fromStates)
    }
    return itemUuids
}
