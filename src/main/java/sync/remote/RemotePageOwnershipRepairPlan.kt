/*
 * Holds a repaired remote record, its repaired documents and each page's winning document uuid.
 */
package sync.remote

import app.sync.manifest.Document

internal data class RemotePageOwnershipRepairPlan(
    val repairedRecord: RemoteRecord,
    val repairedDocs: List<Document>,
    val winnerDocUuidByPageUuid: Map<String, String>,
)
