package app.sync6

import app.sync.remote.RemoteGraph
import sync.remote.RemoteRecord

/**
 * The remote view of [graph] at the committed [head]. [baseline] becomes the baseline to commit
 * when it differs from [liveBaseline]; [legacyIds] are the legacy backup's items.
 */
fun buildRemoteView(
    graph: RemoteGraph,
    head: String?,
    liveBaseline: LegacyLiveBaseline?,
    legacyIds: Set<String>,
    baseline: LegacyLiveBaseline?,
    clientId: String,
    absenceConfirmed: Boolean,
): SourceAwareRemoteView =
    SourceAwareRemoteView.create(
        nativeRecord = RemoteRecord(graph.folders.mapNotNull { it.meta }, graph.docs.mapNotNull { it.meta }, emptyList()),
        legacyDocUuids = legacyIds,
        committedLegacyBaseline = liveBaseline,
        legacyBaselineToCommit = baseline?.takeIf { it != liveBaseline },
        legacyAbsenceState = if (absenceConfirmed) LegacyAbsenceState.Confirmed else LegacyAbsenceState.NotApplicable,
    ).copy(graph = graph, head = head)

/** [graph] with the folders and documents of [fetched] laid over it (fetched ones win). */
fun overlay(graph: RemoteGraph, fetched: RemoteGraph): RemoteGraph =
    RemoteGraph(
        (graph.folders.associateBy { it.uuid } + fetched.folders.associateBy { it.uuid }).values.toList(),
        (graph.docs.associateBy { it.uuid } + fetched.docs.associateBy { it.uuid }).values.toList(),
    )
