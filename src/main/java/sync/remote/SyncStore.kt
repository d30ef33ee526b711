/*
 * Caches the remote folder ids for four roles of a sync tree (root, origin, result, metadata),
 * plus a tag for the generation they belong to. The ids come from a folder listing through
 * populate, or from creating folders through the api via fetchRole. Every keyed public call runs
 * under one mutex through protect, which first empties the cache when the key differs from the
 * previous one. Membership checks then compare a file's parent ids against the cached ids. The
 * generation is held as "generation:<nonce>" or "legacy:<folder id>", and only the first form is
 * passed on as a property when creating folders.
 */
package sync.remote

import app.drive2.DriveFileInfo
import app.drive2.DriveFolderInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.sync8.SyncItem

internal class SyncStore(private val api: SyncApi) {

    /**
     * Serializes every access to entries, generation and currentKey, since fetches suspend midway
     * through updating them.
     */
    private val mutex = Mutex()
    /**
     * Folder id per role; an absent role means it is unknown, not that it is missing remotely.
     */
    private val entries = HashMap<FilterListAdapter, String>()
    private var generation: String? = null
    private var currentKey: String? = null
    /**
     * Supplies a fresh nonce each time a new generation is started.
     */
    private val lock: () -> String = com.moloco.sdk.internal.D_2(4)

    /**
     * The key switch happens inside the lock, so a call for a different key never sees ids cached
     * for the previous key.
     */
    private suspend inline fun <T> protect(key: String, block: () -> T): T = mutex.lock().let {
        try {
            setCurrentKey(key)
            block()
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Returns the cached id if there is one. Otherwise, with create set, it fetches the role and
     * any missing parents, reusing the current nonce; under a legacy tag or no tag, the root fetch
     * mints a new nonce.
     */
    suspend fun lookupValue(role: FilterListAdapter, create: Boolean, key: String): String? = protect(key) {
        entries[role] ?: if (!create) {
            null
        } else fetchRole(role, extractGeneration())
    }

    /**
     * Discards the cache and builds a whole tree under one new nonce. Roles are fetched parents
     * first, so each child finds its parent id already cached.
     */
    suspend fun refreshGeneration(key: String): String = protect(key) {
        entries.clear()
        val nonce = lock()
        generation = "generation:$nonce"
        fetchRole(FilterListAdapter.Root, nonce)
        fetchRole(FilterListAdapter.Origin, nonce)
        fetchRole(FilterListAdapter.Result, nonce)
        fetchRole(FilterListAdapter.Metadata, nonce)
        if (isComplete()) generation!!
        else error("sync3 fresh remote generation is incomplete")
    }

    suspend fun resolveGeneration(key: String): String? = protect(key) { generation }

    /**
     * Takes no key, so it clears a role for whichever key is current.
     */
    suspend fun invalidate(role: FilterListAdapter) = mutex.withLock {
        clearRole(role)
    }

    suspend fun isReadyFor(key: String): Boolean = protect(key) {
        isComplete()
    }

    /**
     * An origin_blob maps to the origin folder, a result_blob to the result folder, any other Blob
     * type to no folder, and every non-Blob item to the metadata folder.
     */
    suspend fun containsBlob(key: String, item: SyncItem, directory: DriveFileInfo): Boolean = protect(key) {
        val slot = when (item) {
            is SyncItem.Blob -> when (item.type) {
                "origin_blob" -> entries[FilterListAdapter.Origin]
                "result_blob" -> entries[FilterListAdapter.Result]
                else -> null
            }

            else -> entries[FilterListAdapter.Metadata]
        }
        slot != null && slot in directory.parentIds
    }

    /**
     * Folders are excluded, and origin is checked before result, so a file listed under both
     * parents is reported as an origin blob.
     */
    suspend fun resolveBlobSlot(key: String, file: DriveFileInfo): String? = protect(key) {
        if (file.mimeType != "application/vnd.google-apps.folder") {
            when {
                entries[FilterListAdapter.Origin] in file.parentIds -> "origin_blob"
                entries[FilterListAdapter.Result] in file.parentIds -> "result_blob"
                else -> null
            }
        } else null
    }

    /**
     * Resets the cache before choosing, so an empty or rootless listing leaves nothing cached and
     * returns false.
     */
    suspend fun populate(key: String, folders: List<DriveFolderInfo>): Boolean = protect(key) {
        val usable = folders.filter { it.id.isNotEmpty() }
        val best = selectBest(usable)
        entries.clear()
        generation = null
        if (best == null) {
            false
        } else {
            val targetGen = generationOf(best)
            val legacy = generationOf(best) == null
            // Roots without a generation property are identified by their folder id
            generation = if (legacy) "legacy:${best.id}" else "generation:$targetGen"
            entries[FilterListAdapter.Root] = best.id
            // Children must carry exactly the root's generation. For a legacy root that is null,
            // so only untagged or blank-tagged children match.
            val origin = findEntry(usable, best.id, "Origin", targetGen)
            if (origin != null) entries[FilterListAdapter.Origin] = origin
            val result = findEntry(usable, best.id, "Result", targetGen)
            if (result != null) {
                entries[FilterListAdapter.Result] = result
                val metadb = findEntry(usable, result, "metadb", targetGen)
                if (metadb != null) entries[FilterListAdapter.Metadata] = metadb
            }
            isComplete()
        }
    }

    suspend fun getState(key: String): InitCallback = protect(key) {
        when {
            entries[FilterListAdapter.Root] == null -> InitCallback.MissingRoot
            isComplete() -> InitCallback.Complete
            else -> InitCallback.Incomplete
        }
    }

    private fun isComplete(): Boolean = entries[FilterListAdapter.Root] != null &&
        entries[FilterListAdapter.Origin] != null &&
        entries[FilterListAdapter.Result] != null &&
        entries[FilterListAdapter.Metadata] != null

    /**
     * Dropping Result also drops Metadata, because the metadata folder is fetched and found inside
     * the result folder.
     */
    private fun clearRole(role: FilterListAdapter) = when (role) {
        FilterListAdapter.Root -> {
            entries.clear()
            generation = null
        }

        FilterListAdapter.Metadata -> {
            entries.remove(FilterListAdapter.Metadata)
            Unit
        }

        FilterListAdapter.Origin -> {
            entries.remove(FilterListAdapter.Origin)
            Unit
        }

        FilterListAdapter.Result -> {
            entries.remove(FilterListAdapter.Result)
            entries.remove(FilterListAdapter.Metadata)
            Unit
        }
    }

    // Cached folder ids belong to one key; switching keys drops them
    private fun setCurrentKey(key: String) {

        if (currentKey != key) {
            entries.clear()
            generation = null
            currentKey = key
        }
    }

    /**
     * Missing parents are fetched recursively. Metadata with an empty cache fetches Result, which
     * fetches Root. If any parent yields null, the chain returns null without fetching the child.
     */
    private suspend fun fetchRole(role: FilterListAdapter, state: String?): String? {

        val result = when (role) {
            FilterListAdapter.Root -> {
                // A root fetch without a nonce starts a new generation, replacing any legacy tag.
                val nonce = state ?: lock()
                generation = "generation:$nonce"
                fetchAndStore("AnyScanner", null, role, nonce)
            }

            FilterListAdapter.Origin -> {
                val parentId = entries[FilterListAdapter.Root] ?: fetchRole(FilterListAdapter.Root, state) ?: return null
                fetchAndStore("Origin", parentId, role, extractGeneration())
            }

            FilterListAdapter.Result -> {
                val parentId = entries[FilterListAdapter.Root] ?: fetchRole(FilterListAdapter.Root, state) ?: return null
                fetchAndStore("Result", parentId, role, extractGeneration())
            }

            FilterListAdapter.Metadata -> {
                val parentId = entries[FilterListAdapter.Result] ?: fetchRole(FilterListAdapter.Result, state) ?: return null
                fetchAndStore("metadb", parentId, role, extractGeneration())
            }
        }
        return result
    }

    private suspend fun fetchAndStore(name: String, parentId: String?, role: FilterListAdapter, state: String?): String? {

        // Without a nonce, no generation property is sent.
        val properties = if (state != null) mapOf("sync3Generation" to state) else emptyMap()
        val lookup = api.fetch(name, parentId, properties)

        entries[role] = lookup.id

        return lookup.id
    }

    private fun findEntry(
        list: List<DriveFolderInfo>,
        parentId: String,
        name: String,
        targetGeneration: String?
    ): String? {
        val candidates = list.filter { file ->
            val nameMatch = file.name == name
            val parentMatch = file.parentIds.contains(parentId)
            // generationOf maps a blank tag to null, so a null target matches untagged folders.
            val genMatch = generationOf(file) == targetGeneration

            nameMatch && parentMatch && genMatch
        }

        val bestMatch = candidates.pickLatest()

        return bestMatch?.id
    }

    // Prefers roots tagged with a generation, then roots with a complete folder tree
    private fun selectBest(list: List<DriveFolderInfo>): DriveFolderInfo? {

        // Example: roots A (tagged) and B (untagged, complete) give A. If no root is tagged,
        // complete roots win, and with none complete, any root may be picked.
        val candidates = list.filter { it.name == "AnyScanner" }

        val generationedRoots = candidates.filter { generationOf(it) != null }
        if (generationedRoots.isNotEmpty()) return generationedRoots.pickLatest()
        val healthyRoots = candidates.filter { root ->
            val origin = findEntry(list, root.id, "Origin", null)
            val result = findEntry(list, root.id, "Result", null)
            val metadb = result?.let { findEntry(list, it, "metadb", null) }
            origin != null && result != null && metadb != null
        }.takeIf { it.isNotEmpty() } ?: candidates

        return healthyRoots.pickLatest()
    }

    /**
     * A missing created time sorts lowest. For example, created 100 beats null, and on equal times
     * the lexically greater id ("b" over "a") is picked.
     */
    private fun List<DriveFolderInfo>.pickLatest(): DriveFolderInfo? = maxWithOrNull { a, b ->
        val aDate = a.createdTimeMillis ?: Long.MIN_VALUE
        val bDate = b.createdTimeMillis ?: Long.MIN_VALUE
        compareValues(aDate, bDate).takeIf { it != 0 } ?: compareValues(a.id, b.id)
    }

    private fun generationOf(file: DriveFolderInfo): String? = file
        .appProperties["sync3Generation"]
        ?.takeIf(String::isNotBlank)

    /**
     * "generation:abc" yields "abc", while "legacy:x" or null yields null.
     */
    private fun extractGeneration(): String? = generation
        ?.removePrefix("generation:")
        ?.takeIf { generation?.startsWith("generation:") == true }
}
