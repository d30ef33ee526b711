/*
 * Outcome of a load is one of three cases. Absent means nothing was found. Failed gives a stage
 * and a reason. Loaded carries the file identity, the parsed folders and documents, path maps by
 * uuid, referenced blob ids, and counts and uuid sets for orphans and for duplicate rows that were
 * equivalent, relocated or quarantined.
 */
package app.sync6

import app.sync.manifest.Document
import app.sync.manifest.Folder

sealed interface LoadResult {
    data object Absent : LoadResult
    data class Failed(val stage: String, val reason: String) : LoadResult
    data class Loaded(
        val fileId: String,
        val resultFolderId: String,
        val md5sum: String,
        val modifiedTimeMillis: Long?,
        val version: Long?,
        val folders: List<Folder>,
        val docs: List<Document>,
        val folderPathsByUuid: Map<String, String>,
        val docPathsByUuid: Map<String, String>,
        val pagePathsByUuid: Map<String, String>,
        val referencedBlobFileIds: Set<String>,
        val orphanPageCount: Int,
        val equivalentDuplicateRowCount: Int,
        val relocatedDuplicateRowCount: Int,
        val quarantinedDuplicateRowCount: Int,
        val quarantinedFolderUuids: Set<String>,
        val quarantinedDocUuids: Set<String>,
        val quarantinedPageUuids: Set<String>,
        val orphanFolderUuids: Set<String>,
        val orphanDocUuids: Set<String>
    ) : LoadResult
}
