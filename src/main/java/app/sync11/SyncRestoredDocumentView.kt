/*
 * Display data for one restored document: name, pages, cover and restore time.
 */
package app.sync11

data class SyncRestoredDocumentView(
    val docUuid: String,
    val displayName: String,
    val pageCount: Int,
    val coverPath: String,
    val restoredAt: Long
)
