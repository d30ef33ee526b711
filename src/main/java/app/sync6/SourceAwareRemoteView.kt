/*
 * Bundles a native remote record with what was read from a legacy backup. That covers folder and
 * document uuids, trash times, repair and eviction sets, quarantine and unconfirmed-missing sets,
 * and the committed and pending baselines. Derived getters recombine these sets on every read
 * rather than storing the results. create builds a starting view in which the effective record is
 * the native one and every trash, repair, eviction, quarantine and unconfirmed field is empty.
 */
package app.sync6

import app.drive2.DriveFileInfo
import sync.remote.RemoteRecord
import app.sync.remote.RemoteGraph

/**
 * graph defaults to RemoteGraph.EMPTY and head to null, and create sets neither.
 */
data class SourceAwareRemoteView(
    val nativeRecord: RemoteRecord,
    val effectiveRecord: RemoteRecord,
    val legacyResult: LoadResult,
    val legacyFolderUuids: Set<String>,
    val legacyDocUuids: Set<String>,
    val legacyReferencedBlobFileIds: Set<String>,
    val legacyFolderTrashTimes: Map<String, Long>,
    val legacyDocTrashTimes: Map<String, Long>,
    val legacyDeletedPageTrashTimesByDoc: Map<String, Map<String, Long>>,
    val legacyMirrorRepairDocUuids: Set<String>,
    val legacyConfirmedDeleteDocMetaStates: Map<String, DriveFileInfo?>,
    val brokenLegacyDocUuids: Set<String>,
    val legacyMirrorEvictionDocUuids: Set<String>,
    val quarantinedLegacyFolderUuids: Set<String>,
    val quarantinedLegacyDocUuids: Set<String>,
    val quarantinedLegacyPageUuids: Set<String>,
    val unconfirmedMissingFolderUuids: Set<String>,
    val unconfirmedMissingDocUuids: Set<String>,
    val unconfirmedMissingPageUuidsByDoc: Map<String, Set<String>>,
    val unconfirmedDeleteTimeMillis: Long?,
    val committedLegacyBaseline: LegacyLiveBaseline?,
    val legacyBaselineToCommit: LegacyLiveBaseline?,
    val legacyAbsenceState: LegacyAbsenceState,
    val graph: RemoteGraph = RemoteGraph.EMPTY,
    val head: String? = null,
) {
    /**
     * These getters only rename fields, so they always return the same values as the fields behind
     * them.
     */
    val liveBaseline: LegacyLiveBaseline? get() = committedLegacyBaseline
    val pendingBaseline: LegacyLiveBaseline? get() = legacyBaselineToCommit
    val absenceState: LegacyAbsenceState get() = legacyAbsenceState
    /**
     * Each read builds a new set, and a uuid found in both the folder and document sets appears
     * once.
     */
    val legacyIds: Set<String> get() = legacyFolderUuids + legacyDocUuids
    val manifest: RemoteGraph get() = graph

    /** Documents the Drive copy holds (live ones of the graph and the legacy backup's). */
    val knownDocUuids: Set<String>
        get() = graph.docs.filter { !it.isDeleted }.mapTo(LinkedHashSet()) { it.uuid } + legacyDocUuids
    /**
     * Folder, document and page uuids end up in one set, so membership alone does not say which
     * kind a uuid is.
     */
    val quarantinedUuids: Set<String>
        get() = quarantinedLegacyFolderUuids + quarantinedLegacyDocUuids + quarantinedLegacyPageUuids
    /**
     * Only broken legacy documents get a reason, so quarantined folders, documents and pages have
     * no entry here.
     */
    val quarantineReasons: Map<String, String>
        get() = brokenLegacyDocUuids.associateWith { "broken legacy document" }

    /**
     * True when any quarantine set is non-empty or any document is marked broken, so a view
     * straight from create returns false.
     */
    fun isQuarantined(): Boolean = hasQuarantinedRows || brokenLegacyDocUuids.isNotEmpty()

    val hasQuarantinedRows: Boolean
        get() = quarantinedLegacyFolderUuids.isNotEmpty() ||
            quarantinedLegacyDocUuids.isNotEmpty() ||
            quarantinedLegacyPageUuids.isNotEmpty()

    companion object {
        // Only nativeRecord and committedLegacyBaseline have no defaults, and
        // committedLegacyBaseline may still be passed as null.
        fun create(
            nativeRecord: RemoteRecord,
            legacyResult: LoadResult = LoadResult.Absent,
            legacyReferencedBlobFileIds: Set<String> = emptySet(),
            legacyFolderUuids: Set<String> = emptySet(),
            legacyDocUuids: Set<String> = emptySet(),
            committedLegacyBaseline: LegacyLiveBaseline?,
            legacyBaselineToCommit: LegacyLiveBaseline? = null,
            legacyAbsenceState: LegacyAbsenceState = LegacyAbsenceState.NotApplicable
        ): SourceAwareRemoteView {
            // effectiveRecord starts as nativeRecord, so both hold the same record until a copy
            // replaces one.
            return SourceAwareRemoteView(
                nativeRecord = nativeRecord,
                effectiveRecord = nativeRecord,
                legacyResult = legacyResult,
                legacyFolderUuids = legacyFolderUuids,
                legacyDocUuids = legacyDocUuids,
                legacyReferencedBlobFileIds = legacyReferencedBlobFileIds,
                legacyFolderTrashTimes = emptyMap(),
                legacyDocTrashTimes = emptyMap(),
                legacyDeletedPageTrashTimesByDoc = emptyMap(),
                legacyMirrorRepairDocUuids = emptySet(),
                legacyConfirmedDeleteDocMetaStates = emptyMap(),
                brokenLegacyDocUuids = emptySet(),
                legacyMirrorEvictionDocUuids = emptySet(),
                quarantinedLegacyFolderUuids = emptySet(),
                quarantinedLegacyDocUuids = emptySet(),
                quarantinedLegacyPageUuids = emptySet(),
                unconfirmedMissingFolderUuids = emptySet(),
                unconfirmedMissingDocUuids = emptySet(),
                unconfirmedMissingPageUuidsByDoc = emptyMap(),
                unconfirmedDeleteTimeMillis = null,
                committedLegacyBaseline = committedLegacyBaseline,
                legacyBaselineToCommit = legacyBaselineToCommit,
                legacyAbsenceState = legacyAbsenceState
            )
        }
    }
}
