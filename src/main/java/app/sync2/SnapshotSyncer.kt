package app.sync2

import app.sync3.SyncCommittedLegacyBaselineDto
import app.sync3.SyncCommittedSnapshotDto
import app.sync4.SyncAccount
import app.sync4.SyncLegacyBaseline
import app.sync4.SyncLegacyIdentity
import app.sync4.SyncSnapshotBlob
import app.sync4.SyncSnapshotMeta

interface SnapshotSyncer {

    suspend fun getSnapshotMeta(googleId: String): SyncAccount?

    suspend fun getBaseline(googleId: String): SyncLegacyBaseline?

    suspend fun markSynced(googleId: String)

    suspend fun beginSync(googleId: String)

    suspend fun replaceLegacyBaseline(googleId: String)

    suspend fun upsertIdentities(identities: List<SyncLegacyIdentity>)

    suspend fun getIdentities(googleId: String): List<SyncSnapshotMeta>

    suspend fun applyMetaChanges(googleId: String)

    suspend fun getMetaRecords(googleId: String): List<SyncSnapshotBlob>

    suspend fun getBaselineIdentities(googleId: String): List<SyncLegacyIdentity>

    suspend fun loadBaseline(googleId: String): SyncCommittedLegacyBaselineDto? {
        // Without a baseline the result is null and identities are never read.
        val baseline = getBaseline(googleId) ?: return null
        return SyncCommittedLegacyBaselineDto(
            baseline = baseline,
            identities = getBaselineIdentities(googleId),
        )
    }

    suspend fun loadSnapshot(googleId: String): SyncCommittedSnapshotDto? {
        val meta = getSnapshotMeta(googleId) ?: return null
        // A meta row with a blank change page token counts as no snapshot, so this returns null
        // even though the account row exists.
        val token = meta.changePageToken.takeIf { it.isNotBlank() } ?: return null
        return SyncCommittedSnapshotDto(
            changePageToken = token,
            metaRecords = getIdentities(googleId),
            blobs = getMetaRecords(googleId),
            remoteGenerationId = meta.remoteGenerationId,
        )
    }

    suspend fun upsertBlobs(blobs: List<SyncSnapshotBlob>)

    suspend fun pushIdentityChunk(
        googleId: String,
        generationId: String,
        identities: List<SyncLegacyIdentity>,
    ): Boolean

    suspend fun upsertLegacyBaseline(baseline: SyncLegacyBaseline)

    suspend fun deleteMetaRecords(metaRecords: List<SyncSnapshotMeta>)

    suspend fun saveSnapshotMeta(meta: SyncAccount)

    suspend fun loadSyncSettings(googleId: String): SyncLocalSettings?

    suspend fun pushIdentityChunks(
        googleId: String,
        generationId: String,
        identities: LinkedHashSet<SyncLegacyIdentity>,
    ): Boolean {
        // Pushes in batches of 500; stops at the first chunk that reports true.
        return identities.chunked(500).any { chunk ->
            pushIdentityChunk(
                googleId = googleId,
                generationId = generationId,
                identities = chunk,
            )
        }
    }

    suspend fun pushSnapshot(
        googleId: String,
        metaRecords: ArrayList<SyncSnapshotMeta>,
        blobs: ArrayList<SyncSnapshotBlob>,
        changePageToken: String,
        remoteGenerationId: String,
        syncedAtEpochMillis: Long,
        legacyBaseline: SyncLegacyBaseline?,
        legacyIdentities: List<SyncLegacyIdentity>,
        clearLegacyBaseline: Boolean,
    ) {
        // All three checks run before beginSync, so a blank token or a record from another account
        // throws IllegalArgumentException with nothing written.
        require(changePageToken.isNotBlank()) { "sync3 snapshot token is blank" }
        require(metaRecords.all { it.googleId == googleId }) { "sync3 snapshot meta account mismatch" }
        require(blobs.all { it.googleId == googleId }) { "sync3 snapshot blob account mismatch" }
        beginSync(googleId)
        applyMetaChanges(googleId)
        if (metaRecords.isNotEmpty()) {
            // Empty lists skip the call entirely.
            deleteMetaRecords(metaRecords)
        }
        if (blobs.isNotEmpty()) {
            upsertBlobs(blobs)
        }
        if (clearLegacyBaseline) {
            // Clearing and supplying a baseline are exclusive, so a caller that passes both fails
            // here with IllegalArgumentException.
            require(legacyBaseline == null && legacyIdentities.isEmpty()) {
                "sync3 cannot replace and clear legacy baseline together"
            }
            replaceLegacyBaseline(googleId)
            markSynced(googleId)
        } else if (legacyBaseline != null) {
            require(legacyBaseline.googleId == googleId) { "sync3 legacy baseline account mismatch" }
            require(legacyIdentities.all { it.googleId == googleId }) { "sync3 legacy identity account mismatch" }
            // Runs before the upserts below, so the new identities and baseline are written after
            // the replacement.
            replaceLegacyBaseline(googleId)
            if (legacyIdentities.isNotEmpty()) {
                upsertIdentities(legacyIdentities)
            }
            upsertLegacyBaseline(legacyBaseline)
        }
        // With no stored meta, a fresh SyncAccount holding only googleId is used. copy keeps any
        // other existing fields and overwrites only the token, generation and sync time.
        val existing = getSnapshotMeta(googleId) ?: SyncAccount(googleId = googleId)
        saveSnapshotMeta(
            meta = existing.copy(
                changePageToken = changePageToken,
                remoteGenerationId = remoteGenerationId,
                lastSyncedAtEpochMillis = syncedAtEpochMillis,
            ),
        )
    }

    /**
     * Same begin, apply, replace and mark order as the clear-baseline branch of pushSnapshot, but
     * the token and generation are left untouched.
     */
    suspend fun syncAccount(googleId: String) {
        beginSync(googleId)
        applyMetaChanges(googleId)
        replaceLegacyBaseline(googleId)
        markSynced(googleId)
    }
}
