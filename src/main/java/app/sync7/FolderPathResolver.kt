/*
 * Resolves the folder path of a document by walking parent links built from the remote folder
 * manifest, and prefers paths already stored locally. The constructor indexes folders by uuid and
 * records the parent of each subfolder and the folder of each document. resolveDocPath then climbs
 * that chain recursively and joins display names with "/" under rootPath. Each folder path it
 * resolves stays cached until seedFolderPath clears the cache.
 */
package app.sync7

import app.details.menu.MoreMenuOptionHandler
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild

internal class FolderPathResolver(
    folders: List<Folder>,
    docs: List<Document>,
    private val remoteFolderLookup: MoreMenuOptionHandler,
    private val rootPath: String
) {
    private val foldersByUuid = LinkedHashMap<String, Folder>()
    private val remoteDocUuids = HashSet<String>()
    private val parentByFolder = HashMap<String, String>()
    private val folderByDoc = HashMap<String, String>()
    private val resolvedPaths = HashMap<String, String>()

    init {
        folders.forEach { folder ->
            foldersByUuid[folder.uuid] = folder
        }

        docs
            .forEach { doc ->
                remoteDocUuids += doc.uuid
            }

        folders.forEach { folder ->
            folder.children.forEach { child ->
                when (child) {
                    is FolderChild.SubfolderChild -> parentByFolder[child.uuid] = folder.uuid
                    is FolderChild.DocumentChild -> folderByDoc[child.uuid] = folder.uuid
                }
            }
        }
    }

    /**
     * A document not listed under any folder resolves to rootPath, and each call starts with an
     * empty visiting set.
     */
    fun resolveDocPath(docUuid: String): String {
        val folderUuid = folderByDoc[docUuid] ?: return rootPath
        return resolveFolderPath(folderUuid, HashSet()) ?: rootPath
    }

    /**
     * For example, document D in folder B, whose parent A has no parent, resolves to
     * rootPath/nameA/nameB, and both A and B are cached.
     */
    private fun resolveFolderPath(uuid: String, visiting: HashSet<String>): String? {
        resolvedPaths[uuid]?.let { return it }

        // A folder already known locally keeps its stored path.
        val localPath = remoteFolderLookup(uuid)?.path
        if (localPath != null) {
            resolvedPaths[uuid] = localPath
            return localPath
        }

        // Only folders with no cached or local path get this far, so a loop among remote-only
        // folders, such as A to B to A, throws here.
        if (!visiting.add(uuid)) {
            throw IllegalArgumentException("sync3 remote folder cycle: $uuid")
        }

        // A uuid missing from the manifest counts as rootPath itself and is not cached.
        val folder = foldersByUuid[uuid] ?: return rootPath
        val parentPath = parentByFolder[uuid]?.let { parentUuid ->
            resolveFolderPath(parentUuid, visiting)
        } ?: rootPath
        visiting -= uuid

        // Empty or missing stored names fall back to a name built from the creation time and uuid.
        val displayName = remoteFolderLookup(folder.uuid)?.fileName?.let { stored ->
            stored.ifEmpty { null } ?: Sync14.prefixWithId(folder.createTime, folder.uuid)
        } ?: Sync14.prefixWithId(folder.createTime, folder.uuid)
        val path = "$parentPath/$displayName"

        resolvedPaths[uuid] = path
        return path
    }

    /**
     * Clearing first drops every earlier result. The seeded path also beats a locally stored path,
     * because the cache is checked first.
     */
    fun seedFolderPath(folderUuid: String, relativePath: String) {
        resolvedPaths.clear()
        resolvedPaths[folderUuid] = relativePath
    }

    companion object {
        @JvmStatic
        fun countAncestors(visiting: HashSet<String>, resolver: FolderPathResolver, folderUuid: String): Int {
            // Counts parent links up to a folder that has no parent, so C under B under A gives 2.
            // A repeated uuid stops the count, so the set should start empty.
            if (visiting.add(folderUuid)) {
                val parentUuid = resolver.parentByFolder[folderUuid]
                if (parentUuid != null) {
                    return countAncestors(visiting, resolver, parentUuid) + 1
                }
            }
            return 0
        }
    }
}
