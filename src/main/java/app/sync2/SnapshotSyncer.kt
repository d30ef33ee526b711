/*
 * Defines per-account storage of a committed sync snapshot: an account row holding the change page
 * token and generation id, meta rows, blob rows, and an optional legacy baseline with its
 * identities. Implementers supply the primitive get, delete and upsert calls. The default methods
 * compose those calls into reads that return null when nothing is committed, a chunked membership
 * check, and a full replace that deletes before it upserts and writes the account row last.
 */
package app.sync2

import app.sync3.SyncCommittedLegacyBaselineDto
import app.sync3.SyncCommittedSnapshotDto
import app.sync4.SyncAccount
import app.sync4.SyncLegacyBaseline
import app.sync4.SyncLegacyIdentity
import app.sync4.SyncSnapshotBlob
import app.sync4.SyncSnapshotMeta

interface SnapshotSyncer {

    /**
     * Returns null when the account has no row, and both readCommitted and replaceAndAdvanceToken
     * depend on that null.
     */
    suspend fun getAccount(googleId: String): SyncAccount?

    suspend fun getBaseline(googleId: String): SyncLegacyBaseline?

    suspend fun deleteLegacyBaseline(googleId: String)

    suspend fun deleteMetas(googleId: String)

    suspend fun deleteIdentities(googleId: String)

    suspend fun upsertIdentities(items: List<SyncLegacyIdentity>)

    suspend fun getMetaRecords(googleId: String): List<SyncSnapshotMeta>

    suspend fun deleteBlobs(googleId: String)

    suspend fun getSnapshotBlobs(googleId: String): List<SyncSnapshotBlob>

    suspend fun getIdentities(googleId: String): List<SyncLegacyIdentity>

    /**
     * Returns null when no baseline head exists, and in that case identities are never read.
     */
    suspend fun readLegacyBaseline(googleId: String): SyncCommittedLegacyBaselineDto? {
        val baseline = getBaseline(googleId) ?: return null
        return SyncCommittedLegacyBaselineDto(
            head = baseline,
            identities = getIdentities(googleId),
        )
    }

    suspend fun readCommitted(googleId: String): SyncCommittedSnapshotDto? {
        val meta = getAccount(googleId) ?: return null
        // An account whose stored token is blank, for example "  ", counts as having no committed
        // snapshot, so the method returns null without reading metas or blobs.
        val token = meta.changePageToken.takeIf { it.isNotBlank() } ?: return null
        return SyncCommittedSnapshotDto(
            changePageToken = token,
            metaRows = getMetaRecords(googleId),
            blobRows = getSnapshotBlobs(googleId),
            generationId = meta.remoteGenerationId,
        )
    }

    suspend fun upsertBlobs(blobs: List<SyncSnapshotBlob>)

    /**
     * The containsCommittedMeta method calls this with at most 500 uuids at a time and treats a
     * true result as a match.
     */
    suspend fun pushIdentityChunk(
        googleId: String,
        itemType: String,
        uuids: List<String>,
    ): Boolean

    suspend fun upsertLegacyBaseline(baseline: SyncLegacyBaseline)

    suspend fun upsertMetas(metas: List<SyncSnapshotMeta>)

    suspend fun upsertAccount(account: SyncAccount)

    suspend fun getChangePageToken(googleId: String): String?

    suspend fun containsCommittedMeta(
        googleId: String,
        itemType: String,
        uuids: LinkedHashSet<String>,
    ): Boolean {
        // Checks in batches of 500; stops at the first chunk that reports true.
        return uuids.chunked(500).any { chunk ->
            pushIdentityChunk(
                googleId = googleId,
                itemType = itemType,
                uuids = chunk,
            )
        }
    }

    /**
     * The parameters are renamed below: activeRevision becomes the change page token, activeMd5
     * becomes the remote generation id, and activeSize becomes updatedAt.
     */
    suspend fun replaceAndAdvanceToken(
        googleId: String,
        metas: ArrayList<SyncSnapshotMeta>,
        blobs: ArrayList<SyncSnapshotBlob>,
        activeRevision: String,
        activeMd5: String,
        activeSize: Long,
        baseline: SyncLegacyBaseline?,
        identities: List<SyncLegacyIdentity>,
        replaceBlobBaseline: Boolean,
    ) {
        val metaRecords = metas
        val changePageToken = activeRevision
        val remoteGenerationId = activeMd5
        val syncedAtEpochMillis = activeSize
        val legacyBaseline = baseline
        val legacyIdentities = identities
        val clearLegacyBaseline = replaceBlobBaseline
        // All three checks run before deleteMetas, so a blank token or a record from another account
        // throws IllegalArgumentException with nothing written.
        require(changePageToken.isNotBlank()) { "sync3 snapshot token is blank" }
        require(metaRecords.all { it.googleId == googleId }) { "sync3 snapshot meta account mismatch" }
        require(blobs.all { it.googleId == googleId }) { "sync3 snapshot blob account mismatch" }
        // Existing rows are deleted first so that records missing from the new lists do not
        // survive, and empty lists leave the account with no metas or blobs.
        deleteMetas(googleId)
        deleteBlobs(googleId)
        if (metaRecords.isNotEmpty()) {
            upsertMetas(metaRecords)
        }
        if (blobs.isNotEmpty()) {
            upsertBlobs(blobs)
        }
        if (clearLegacyBaseline) {
            // When this check fails, it throws after the meta and blob rows have already been
            // rewritten and before the account row is updated.
            require(legacyBaseline == null && legacyIdentities.isEmpty()) {
                "sync3 cannot replace and clear legacy baseline together"
            }
            deleteIdentities(googleId)
            deleteLegacyBaseline(googleId)
        } else if (legacyBaseline != null) {
            require(legacyBaseline.googleId == googleId) { "sync3 legacy baseline account mismatch" }
            require(legacyIdentities.all { it.googleId == googleId }) { "sync3 legacy identity account mismatch" }
            // Old identities are removed first so that the given list fully replaces them, even
            // when it is empty.
            deleteIdentities(googleId)
            if (legacyIdentities.isNotEmpty()) {
                upsertIdentities(legacyIdentities)
            }
            upsertLegacyBaseline(legacyBaseline)
        }
        // A missing account gets a fresh row with default fields, while copy keeps every field of
        // an existing row except the three set here.
        val existing = getAccount(googleId) ?: SyncAccount(googleId = googleId)
        upsertAccount(
            account = existing.copy(
                changePageToken = changePageToken,
                remoteGenerationId = remoteGenerationId,
                updatedAt = syncedAtEpochMillis,
            ),
        )
    }

    /**
     * Same begin, apply, replace and mark order as the clear-baseline branch of replaceAndAdvanceToken, but
     * the token and generation are left untouched.
     */
    suspend fun clearAccount(googleId: String) {
        // No checks run here, and the account row itself is never deleted, so calling this for an
        // account with no data only issues the four deletes.
        deleteMetas(googleId)
        deleteBlobs(googleId)
        deleteIdentities(googleId)
        deleteLegacyBaseline(googleId)
    }
}
