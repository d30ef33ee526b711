/*
 * Reconciles the account's local-only deletion entries for folders, documents and pages against
 * remote state, then rereads what remains. For each kind it collects the qualifying entries from
 * localState, in their original order, and passes them to the repo to delete if unchanged since
 * observation. It then rebuilds all three maps from the account's deletion rows, so the returned
 * copy of localState reflects the rows actually left rather than the ones it tried to remove.
 */
package app.sync.repo

import app.sync7.LocalChange
import app.sync7.LocalOnlyDeletionRetirement

internal class ReconcilePresentLambda(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountId: String,
    private val localState: LocalChange,
    private val remoteState: LocalOnlyDeletionRetirement,
    private val observedState: LocalChange,
) {
    suspend operator fun invoke(): LocalChange {
        // A remote namespace reset makes every entry of every kind qualify.
        val namespaceReset = remoteState.remoteNamespaceReset
        val folders = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.localOnlyDeletedFolders) {
            // An entry qualifies when the namespace was reset, when observedState no longer holds
            // it, when the remote confirms its deletion, or when the repo's delete-candidate check
            // against the remote folder UUIDs passes.
            val stillLocal = namespaceReset ||
                !observedState.localOnlyDeletedFolders.containsKey(uuid) ||
                uuid in remoteState.confirmedRemoteDeletedFolders ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.remoteFolderUuids)
            if (stillLocal) folders[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "folder", folders)

        val docs = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.localOnlyDeletedDocs) {
            val stillLocal = namespaceReset ||
                !observedState.localOnlyDeletedDocs.containsKey(uuid) ||
                uuid in remoteState.confirmedRemoteDeletedDocs ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.remoteDocUuids)
            if (stillLocal) docs[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "document", docs)

        val pages = LinkedHashMap<String, Long>()
        for ((uuid, observedAt) in localState.localOnlyDeletedPages) {
            val stillLocal = namespaceReset ||
                !observedState.localOnlyDeletedPages.containsKey(uuid) ||
                uuid in remoteState.redundantPages ||
                repo.isDeleteCandidate(remoteState, uuid, observedAt, remoteState.remotePageUuids)
            if (stillLocal) pages[uuid] = observedAt
        }
        repo.deleteObservedIfUnchanged(accountId, "page", pages)
        val snapshot = repo.buildSnapshot(repo.deletionDao.getByAccount(accountId))
        return localState.copy(
            localOnlyDeletedFolders = snapshot.localOnlyDeletedFolders,
            localOnlyDeletedDocs = snapshot.localOnlyDeletedDocs,
            localOnlyDeletedPages = snapshot.localOnlyDeletedPages,
        )
    }
}
