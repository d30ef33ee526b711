/*
 * Pairs live legacy identities with persisted baseline identities and rewrites a loaded result so
 * that paired live UUIDs take the baseline UUIDs. applyAlignment derives live identities from the
 * loaded result and aligns folders, then docs, then pages. Each level's mapping feeds into the
 * next so that parent UUIDs can be compared. It then remaps folder rows, their children, doc rows,
 * pages and the three path maps. alignIdentities tries four passes of weakening evidence: same
 * path, a unique shared business UUID, a unique parent and move hint, then a unique move hint
 * alone. indexByPath builds the path-keyed maps, and digestOf yields a length-prefixed SHA-256 hex
 * digest.
 */
package app.sync6

import app.sync.manifest.FolderChild
import java.security.MessageDigest

internal object LegacyAligner {

    // -----------------------------------------------------------------------
    // Identity extraction
    // -----------------------------------------------------------------------

    fun indexByPath(
        ownerLabel: String,
        identities: List<LegacyObjectIdentity>
    ): Map<String, LegacyObjectIdentity> {
        // Builds a path-keyed map. put returns the earlier entry for a repeated path, so a
        // duplicate path fails with IllegalArgumentException naming ownerLabel instead of silently
        // replacing the first entry.
        return buildMap {
            identities.forEach { identity ->
                require(put(identity.path, identity) == null) {
                    "sync3 duplicate legacy $ownerLabel path=${identity.path}"
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Alignment
    // -----------------------------------------------------------------------

    fun alignIdentities(
        liveIdentitiesByPath: Map<String, LegacyObjectIdentity>,
        persistedIdentitiesByPath: Map<String, LegacyObjectIdentity>,
        finalUuidByBaselineUuid: Map<String, String>,
    ): Map<String, String> {
        // With either side empty no pair can form, so no UUID is remapped.
        if (liveIdentitiesByPath.isEmpty() || persistedIdentitiesByPath.isEmpty()) {
            return emptyMap()
        }

        // These two sets hold paths, not UUIDs: each live path and each persisted path can be
        // consumed by at most one pairing across all four passes.
        val usedBaselineUuids = HashSet<String>()
        val usedLiveUuids = HashSet<String>()
        // Insertion-ordered, so the result lists mappings in the order the passes accepted them.
        val baselineUuidByLiveUuid = LinkedHashMap<String, String>()
        fun accept(
            live: LegacyObjectIdentity,
            baseline: LegacyObjectIdentity,
        ) {
            // Both paths are claimed here; if either was already claimed by an earlier pairing,
            // this candidate is dropped.
            if (!usedLiveUuids.add(live.path) || !usedBaselineUuids.add(baseline.path)) {
                return
            }
            // Equal UUIDs still consume both paths but need no remapping, so nothing is recorded.
            if (live.businessUuid == baseline.businessUuid) {
                return
            }
            // Records live UUID to baseline UUID. Two live paths sharing one UUID may both map,
            // but only to the same baseline UUID; otherwise the alignment fails as ambiguous.
            val previous = baselineUuidByLiveUuid.put(live.businessUuid, baseline.businessUuid)
            require(previous == null || previous == baseline.businessUuid) {
                "sync3 legacy identity alignment is ambiguous for uuid=${live.businessUuid}"
            }
        }

        // Pass 1: a persisted identity at the same path pairs directly. Sorting by path makes the
        // pairing order, and so the result, independent of map iteration order.
        liveIdentitiesByPath.values
            .sortedWith(compareBy<LegacyObjectIdentity> { it.path })
            .forEach { live ->
                persistedIdentitiesByPath[live.path]?.let { accept(live, it) }
            }

        val persistedIdentitiesByBusinessUuid = persistedIdentitiesByPath.values
            .groupBy { it.businessUuid }

        liveIdentitiesByPath.values
            .sortedWith(compareBy<LegacyObjectIdentity> { it.path })
            .forEach { live ->
                if (live.path in usedLiveUuids) {
                    return@forEach
                }
                // Pass 2 pairs by business UUID only when exactly one persisted identity carries
                // it and its path is unclaimed. For example, a doc with UUID U that moved from a/x
                // to b/x pairs here, and because its UUIDs are equal it records no mapping.
                val match = persistedIdentitiesByBusinessUuid[live.businessUuid]
                    ?.singleOrNull()
                    ?.takeUnless { candidate -> candidate.path in usedBaselineUuids }
                if (match != null) {
                    accept(live, match)
                }
            }

        val unresolvedLive = liveIdentitiesByPath.values
            .filter { live -> live.path !in usedLiveUuids }
        // Pass 3 groups the leftovers by parent UUID and move hint. A live parent is first
        // translated through the previous level's mapping (live UUID to baseline UUID) so it can
        // equal a persisted parent; with no entry it is kept as is.
        val unresolvedLiveByTopology = unresolvedLive
            .groupBy { identity ->
                val parentUuid = finalUuidByBaselineUuid[identity.parentBusinessUuid]
                    ?: identity.parentBusinessUuid
                parentUuid to identity.moveHint
            }

        val unresolvedPersisted = persistedIdentitiesByPath.values
            .filter { identity -> identity.path !in usedBaselineUuids }
        val unresolvedPersistedByTopology = unresolvedPersisted
            .groupBy { identity -> identity.parentBusinessUuid to identity.moveHint }
        // Sorting groups by parent, then by move hint, fixes the pairing order.
        val liveByTopologyComparator = compareBy<Pair<String, String>> { it.first }.thenBy { it.second }
        unresolvedLiveByTopology.toSortedMap(liveByTopologyComparator).forEach { (topology, lives) ->
            val baselines = unresolvedPersistedByTopology[topology].orEmpty()
            // Only a group with exactly one live and one persisted identity pairs; larger or
            // one-sided groups stay unresolved.
            if (lives.size == 1 && baselines.size == 1) {
                accept(lives.single(), baselines.single())
            }
        }

        // Pass 4 ignores the parent and groups by move hint alone, again pairing only one-to-one
        // groups, so an object can pair even when its parent differs.
        val stillUnresolved = liveIdentitiesByPath.values
            .filter { it.path !in usedLiveUuids }
            .groupBy { it.moveHint }
        val stillUnresolvedPersisted = persistedIdentitiesByPath.values
            .filter { it.path !in usedBaselineUuids }
            .groupBy { it.moveHint }

        stillUnresolved.toSortedMap().forEach { (moveHint, lives) ->
            val baselines = stillUnresolvedPersisted[moveHint].orEmpty()
            if (lives.size == 1 && baselines.size == 1) {
                accept(lives.single(), baselines.single())
            }
        }

        // Only pairs with differing UUIDs appear here; unpaired identities keep their own UUID.
        return baselineUuidByLiveUuid
    }

    /**
     * Digests the given values in order. For example, ("ab", null, 7) becomes "2:ab|0:|1:7|"
     * before hashing, so null and an empty string contribute the same text.
     */
    fun digestOf(vararg values: Any?): String {
        // Each value is written as "length:text|" so that values cannot run into each other.
        val material = values.joinToString("") { value ->
            val text = value?.toString().orEmpty()
            "${text.length}:$text|"
        }
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(material.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
        // string.
        return digest.joinToString("") { "%02x".format(it) }
    }

    // -----------------------------------------------------------------------
    // Apply alignment to a LoadResult.Loaded
    // -----------------------------------------------------------------------

    /**
     * Applies cross-reconciliation UUID alignment to every UUID involved in the
     * live [loaded] result, remapping live UUIDs to the baseline UUIDs when a match
     * is found.  IDs that have no baseline match are left untouched.
     */
    fun applyAlignment(
        loaded: LoadResult.Loaded,
        liveBaseline: LegacyLiveBaseline?,
    ): LoadResult.Loaded {
        // Without a baseline there is nothing to align to, so the input is returned as is.
        if (liveBaseline == null) return loaded

        val persistedFolderIdentitiesByPath = liveBaseline.folderIdentitiesByPath
        val persistedPageIdentitiesByPath = liveBaseline.pageIdentitiesByPath
        val persistedDocIdentitiesByPath = liveBaseline.docIdentitiesByPath

        // Likewise, the input is returned as is when the baseline holds no identities of any kind.
        if (persistedFolderIdentitiesByPath.isEmpty() &&
            persistedDocIdentitiesByPath.isEmpty() &&
            persistedPageIdentitiesByPath.isEmpty()
        ) return loaded

        // Live identities are derived from the loaded result in the same shape as the persisted
        // baseline.
        val identities = LegacyLiveBaseline.fromLoaded(loaded)
        // Folders align first, with no parent mapping. Their mapping then translates doc parents,
        // and the doc mapping translates page parents, so this order must be kept.
        val folderFinalUuidByBaselineUuid = alignIdentities(
            liveIdentitiesByPath = identities.folderIdentitiesByPath,
            persistedIdentitiesByPath = persistedFolderIdentitiesByPath,
            finalUuidByBaselineUuid = emptyMap(),
        )
        val docFinalUuidByBaselineUuid = alignIdentities(
            liveIdentitiesByPath = identities.docIdentitiesByPath,
            persistedIdentitiesByPath = persistedDocIdentitiesByPath,
            finalUuidByBaselineUuid = folderFinalUuidByBaselineUuid,
        )
        val pageFinalUuidByBaselineUuid = alignIdentities(
            liveIdentitiesByPath = identities.pageIdentitiesByPath,
            persistedIdentitiesByPath = persistedPageIdentitiesByPath,
            finalUuidByBaselineUuid = docFinalUuidByBaselineUuid,
        )

        val folderUuidAlignments = folderFinalUuidByBaselineUuid
        val docUuidAlignments = docFinalUuidByBaselineUuid
        val pageUuidAlignments = pageFinalUuidByBaselineUuid

        // When no level produced a mapping, the same loaded instance is returned unchanged.
        if (folderUuidAlignments.isEmpty() && docUuidAlignments.isEmpty() && pageUuidAlignments.isEmpty()) {
            return loaded
        }

        // Rewrite folder rows: remap uuid and the uuids of child folders and docs.
        val mergedFolders = loaded.folders.map { folder ->
            val newUuid = folderUuidAlignments[folder.uuid] ?: folder.uuid
            // Subfolder children remap through the folder mapping and document children through
            // the doc mapping, and child order is kept.
            val newChildren = folder.children.map { child ->
                when (child) {
                    is FolderChild.SubfolderChild -> FolderChild.SubfolderChild(folderUuidAlignments[child.uuid] ?: child.uuid)
                    is FolderChild.DocumentChild -> FolderChild.DocumentChild(docUuidAlignments[child.uuid] ?: child.uuid)
                }
            }
            folder.copy(uuid = newUuid, children = newChildren)
        }

        // Rewrite doc rows: remap uuid + pages[].uuid.
        val mergedDocs = loaded.docs.map { doc ->
            val newDocUuid = docUuidAlignments[doc.uuid] ?: doc.uuid
            val newPages = doc.pages.map { page ->
                val pageUuid = pageUuidAlignments[page.uuid] ?: page.uuid
                page.copy(uuid = pageUuid)
            }
            doc.copy(uuid = newDocUuid, pages = newPages)
        }

        // Rewrite the uuid keys of a paths map.
        fun Map<String, String>.alignPaths(alignments: Map<String, String>, label: String): Map<String, String> {
            // Rekeys each entry by its final UUID. If a remapped UUID lands on a key already
            // present, for example live L1 mapped to B1 while B1 is also a live key, alignment
            // fails rather than dropping a path.
            return buildMap {
                this@alignPaths.entries.forEach { (uuid, path) ->
                    val finalUuid = alignments[uuid] ?: uuid
                    val previous = put(finalUuid, path)
                    require(previous == null) {
                        "sync3 legacy identity alignment produced duplicate $label uuid=$finalUuid paths=$previous,$path"
                    }
                }
            }
        }

        // The five remapped fields replace the originals; every other field of loaded is copied
        // over.
        return loaded.copy(
            folders = mergedFolders,
            docs = mergedDocs,
            folderPathsByUuid = loaded.folderPathsByUuid.alignPaths(folderUuidAlignments, "folder"),
            docPathsByUuid = loaded.docPathsByUuid.alignPaths(docUuidAlignments, "doc"),
            pagePathsByUuid = loaded.pagePathsByUuid.alignPaths(pageUuidAlignments, "page"),
        )
    }
}
