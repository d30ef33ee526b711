package app.sync

import app.sync8.SyncItem

/** Resolves a remote item to the key it is cached under (type, folder, doc and file uuids). */
object SyncItemResolver {
    fun resolve(item: SyncItem): String = item.cacheKey()
}
