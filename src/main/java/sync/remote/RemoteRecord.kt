/*
 * Holds the remote folders, documents and Drive blob listings, with lookup maps built on demand,
 * and checks them for ownership conflicts. findIntegrityErrors collects every blank or duplicate
 * key across four separate key spaces. requireValid turns any such finding into an
 * IllegalArgumentException.
 */
package sync.remote

import app.drive2.DriveFileInfo
import app.sync.manifest.Document
import app.sync.manifest.Folder

data class RemoteRecord(
    val folders: List<Folder>,
    val docs: List<Document>,
    val blobs: List<DriveFileInfo>,
) {
    /**
     * Built on first access. associateBy keeps the last entry for a repeated key, so duplicates
     * that findIntegrityErrors reports are silently shadowed here.
     */
    val foldersByUuid: Map<String, Folder> by lazy {
        folders.associateBy { it.uuid }
    }

    val docsByUuid: Map<String, Document> by lazy {
        docs.associateBy { it.uuid }
    }

    val blobsByFileId: Map<String, DriveFileInfo> by lazy {
        blobs.associateBy { it.id }
    }

    fun findIntegrityErrors(): ArrayList<String> {
        val errors = ArrayList<String>()
        // Keeps the first owner of each key, and any later owner of the same key adds an error
        // naming both. For example, uuid X used by a folder and then a document gives "duplicate
        // uuid=X owners=folder:X,doc:X". An empty key is reported and not stored.
        fun registerOwner(map: LinkedHashMap<String, String>, key: String, owner: String, label: String) {
            if (key.isEmpty()) {
                errors.add("blank $label owner=$owner")
                return
            }
            val previous = map.putIfAbsent(key, owner)
            if (previous != null) {
                errors.add("duplicate $label=$key owners=$previous,$owner")
            }
        }

        // Folder, document and page uuids share one namespace.
        val uuids = LinkedHashMap<String, String>()
        folders.forEach { folder ->
            registerOwner(uuids, folder.uuid, "folder:${folder.uuid}", "uuid")
        }

        docs.forEach { doc ->
            registerOwner(uuids, doc.uuid, "doc:${doc.uuid}", "uuid")
            doc.pages.forEach { page ->
                registerOwner(uuids, page.uuid, "doc:${doc.uuid}/page:${page.uuid}", "uuid")
            }
        }

        // A separate map, so a folder child may reuse a uuid from the shared space, but no two
        // children across all folders may share one.
        val folderChildUuids = LinkedHashMap<String, String>()
        folders.forEach { folder ->
            folder.children.forEach { child ->
                registerOwner(folderChildUuids, child.uuid, "folder:${folder.uuid}/child:${child.uuid}", "folder child")
            }
        }

        val driveFileIds = LinkedHashMap<String, String>()
        blobs.forEach { blob ->
            registerOwner(driveFileIds, blob.id, "drive:${blob.id}", "drive fileId")
        }

        // Each blob fileId may back only one page slot, origin or result, across all documents.
        val blobFileIds = LinkedHashMap<String, String>()
        docs.forEach { doc ->
            doc.pages.forEach { page ->
                page.origin?.let { blob ->
                    registerOwner(blobFileIds, blob.fileId, "doc:${doc.uuid}/page:${page.uuid}/origin", "blob fileId")
                }
                page.result?.let { blob ->
                    registerOwner(blobFileIds, blob.fileId, "doc:${doc.uuid}/page:${page.uuid}/result", "blob fileId")
                }
            }
        }

        return errors
    }

    fun requireValid() {
        val errors = findIntegrityErrors()
        require(errors.isEmpty()) { "sync3 remote record corrupt: ${errors.joinToString("; ")}" }
    }
}
