/*
 * Holds the UUIDs of folders, documents and pages gathered for deletion.
 */
package app.sync.repo

internal data class SyncDeletionFacts(
    val folderUuids: List<String>,
    val docUuids: List<String>,
    val pageUuids: List<String>,
)
