/*
 * Memoizes the remote folder list until a fresh read.
 */
package sync.remote

import app.drive2.DriveFolderInfo

internal class RemoteFolderCatalog(
    private val source: RemoteCallAdapter
) {
    private var cachedFolders: List<DriveFolderInfo>? = null

    suspend fun read(fresh: Boolean): List<DriveFolderInfo>? {
        if (fresh) {
            val loadedFolders = source.invoke()
            cachedFolders = loadedFolders
            return loadedFolders
        }
        // A null result leaves the cache empty, so later reads retry the source.
        return cachedFolders ?: source.invoke().also { loadedFolders ->
            cachedFolders = loadedFolders
        }
    }
}
