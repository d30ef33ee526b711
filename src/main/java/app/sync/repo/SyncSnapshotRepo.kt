/*
 * Reads sync snapshot state from the SnapshotSyncer dao and reshapes it for callers. readCommitted
 * copies stored meta and blob rows into a CommittedRemoteSnapshot. readLegacyBaseline splits
 * legacy identities by item type into path-keyed maps and derives uuid sets and a page index per
 * document, while addLegacyEntries turns such a map back into identity rows. The two contains
 * queries drop blank ids before asking the dao, and the page query parses committed document
 * payloads on Dispatchers.Default.
 */
package app.sync.repo

import app.sync2.SnapshotSyncer
import app.sync3.SyncCommittedLegacyBaselineDto
import app.sync4.SyncLegacyIdentity
import app.sync6.LegacyLiveBaseline
import app.sync6.LegacyObjectIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sync.remote.CommittedRemoteSnapshot
import sync.remote.RemoteSnapshotBlob
import sync.remote.RemoteSnapshotData
import sync.remote.RemoteSnapshotMeta

class SyncSnapshotRepo(private val dao: SnapshotSyncer) {
    companion object {
        /**
         * Keeps only identities of the given type, keyed by path in input order; a later entry
         * with the same path replaces the earlier one. The name is the part after the last '/',
         * e.g. "a/b/c" gives "c".
         */
        private fun buildLegacyMap(baseline: SyncCommittedLegacyBaselineDto, typ: String): LinkedHashMap<String, LegacyObjectIdentity> {
            val bMin = baseline.identities.asSequence().filter { it.itemType == typ }
            val map = LinkedHashMap<String, LegacyObjectIdentity>()
            bMin.forEach { item ->
                val p = item.path
                map[p] = LegacyObjectIdentity(p, p.substringAfterLast('/'), item.businessUuid, item.parentBusinessUuid, item.moveHint, item.contentHash)
            }
            return map
        }
        internal fun addLegacyEntries(
            identities: MutableList<SyncLegacyIdentity>, profileScopeKey: String, typ: String,
            objectMap: Map<String, LegacyObjectIdentity>
        ) {
            // Sorting by path adds rows in a stable order; require fails on any entry whose map
            // key differs from the identity's own path.
            objectMap.toSortedMap().forEach { (path, o) ->
                require(path == o.path) { "sync3 legacy identity path mismatch type=$typ" }
                identities.add(SyncLegacyIdentity(
                    googleId = profileScopeKey, itemType = typ, path = path, businessUuid = o.businessUuid,
                    parentBusinessUuid = o.parentBusinessUuid, moveHint = o.moveHint, contentHash = o.contentHash,
                    rs1 = "", rs2 = "", rs3 = "", rs4 = "", rs5 = "",
                    rl1 = 0L, rl2 = 0L, rl3 = 0L, rl4 = 0L, rl5 = 0L
                ))
            }
        }
    }

    suspend fun readCommitted(profileScopeKey: String): CommittedRemoteSnapshot? {
        // Returns null when the dao has no committed snapshot for this scope; otherwise each row
        // is copied field by field.
        val sc = dao.readCommitted(profileScopeKey) ?: return null
        return CommittedRemoteSnapshot(changePageToken = sc.changePageToken, snapshot = RemoteSnapshotData(meta = sc.metaRows.map { RemoteSnapshotMeta(it.itemType, it.itemUuid, it.driveFileId, it.sizeBytes, it.md5, it.remoteEditTime, it.payloadJson)}, blobs = sc.blobRows.map { RemoteSnapshotBlob(it.driveFileId, it.blobType, it.sizeBytes, it.md5, it.docUuid,it.pageUuid) }), generationId = sc.generationId)
    }

    suspend fun readLegacyBaseline(profileScopeKey: String): LegacyLiveBaseline? {
        val baseline = dao.readLegacyBaseline(profileScopeKey) ?: return null
        val head = baseline.head
        // Any identity version other than 3 throws IllegalArgumentException before any maps are
        // built.
        require(head.identityVersion == 3) { "sync3 unsupported legacy identity version=${head.identityVersion}" }
        val folderObjects = buildLegacyMap(baseline, "folder"); val docObjects = buildLegacyMap(baseline, "document"); val pageObjects = buildLegacyMap(baseline, "page")
        // Each document starts with an empty page set, so documents without pages still appear. A
        // page whose parent is not a known document gets a new entry under that parent uuid.
        val pageIdsByDocument = docObjects.values.associate {
            it.businessUuid to LinkedHashSet<String>()
        }.toMutableMap().apply {
            pageObjects.values.forEach { page ->
                this.getOrPut(page.parentBusinessUuid) { LinkedHashSet() }.add(page.businessUuid)
            }
        }
        return LegacyLiveBaseline(fileId = head.fileId, version = head.fileVersion, md5sum = head.md5, modifiedTimeMillis = head.modifiedTime, folderUuids = folderObjects.values.mapTo(LinkedHashSet()) {
            it.businessUuid
        }, docUuids = docObjects.values.mapTo(LinkedHashSet()) { it.businessUuid },
            pageUuidsByDoc = pageIdsByDocument, pendingLargeDeleteFingerprint = head.pendingLargeDeleteFingerprint, folderIdentitiesByPath = folderObjects, docIdentitiesByPath = docObjects, pageIdentitiesByPath = pageObjects,
            lastPublishedNativeRevision = head.publishedNativeRevision, pendingAbsentGenerationId = head.rs1)
    }

    /**
     * Folders are checked first, and the document check runs only if no folder matched. A set left
     * empty after dropping blank ids skips its dao call, so all-blank input returns false.
     */
    suspend fun containsCommittedMetadata(profileScopeKey: String, folderIds: Collection<String>, documentIds: Collection<String>): Boolean {
        val set = LinkedHashSet<String>(); folderIds.forEach{ if (it.isNotBlank()) set.add(it)}
        if (set.isNotEmpty() && dao.containsCommittedMeta(profileScopeKey, "folder", set)) return true
        val docSet = LinkedHashSet<String>(); documentIds.forEach{ id -> if (id.isNotBlank()) docSet.add(id)}
        return docSet.isNotEmpty() && dao.containsCommittedMeta(profileScopeKey, "doc", docSet)
    }

    suspend fun containsCommittedDocumentPage(profileScopeKey: String, pageIds: LinkedHashSet<String>): Boolean {
        val ids = HashSet<String>(); pageIds.forEach { if (it.isNotBlank()) ids.add(it)}
        // If no non-blank page ids remain, it returns false without reading records. Otherwise
        // only "doc" rows are kept, and their payloads are parsed on Dispatchers.Default rather
        // than in the caller's context.
        if (ids.isEmpty()) return false; val list = dao.getMetaRecords(profileScopeKey).filter { it.itemType == "doc" }.map { it.payloadJson }
        if (withContext(Dispatchers.Default) { ContainsCommittedDocumentPageBlock(list, ids)() }) return true
        return false
    }
}
