package app.sync.repo

import state.LocalState
import state.RemotePresence

internal class ReconcilePresentLambda(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountId: String,
    private val localState: LocalState,
    private val remoteState: RemotePresence,
    private val observedState: LocalState,
) {
    /**
     * Each linked-only entry goes to deleteObservedIfUnchanged with its observed timestamp when
     * the namespace was reset, it was absent from observedState, the remote lists it as deleted or
     * redundant, or the repo judges it a candidate.
     */
    suspend operator fun invoke(): LocalState {
        val namespaceReset = remoteState.namespaceReset
        val folders = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.linkedOnlyFolders) {
            // The || chain short-circuits, so isDeleteCandidate runs only when every cheaper check
            // fails.
            val stillLocal = namespaceReset ||
                !observedState.linkedOnlyFolders.containsKey(uuid) ||
                uuid in remoteState.deletedFolders ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.folderUuids)
            if (stillLocal) folders[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "folder", folders)

        val docs = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.linkedOnlyDocs) {
            val stillLocal = namespaceReset ||
                !observedState.linkedOnlyDocs.containsKey(uuid) ||
                uuid in remoteState.deletedDocs ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.docUuids)
            if (stillLocal) docs[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "document", docs)

        val pages = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.linkedOnlyPages) {
            val stillLocal = namespaceReset ||
                !observedState.linkedOnlyPages.containsKey(uuid) ||
                uuid in remoteState.redundantPages ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.pageUuids)
            if (stillLocal) pages[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "page", pages)
        // Linked-only maps are reread from storage after the deletes; every other field still
        // comes from localState.
        val snapshot = repo.buildSnapshot(repo.deletionDao.findAccount(accountId))
        return localState.copy(
            linkedOnlyFolders = snapshot.linkedOnlyFolders,
            linkedOnlyDocs = snapshot.linkedOnlyDocs,
            linkedOnlyPages = snapshot.linkedOnlyPages,
        )
    }
}
