package app.sync5

/** One item a round pushes: its uuid, why, the folder holding it and the pages deleted from it here. */
data class SyncPushChange(
    val uuid: String,
    val reason: ChangeReason,
    val folderUuid: String = "",
    val deletedPageUuids: Set<String> = emptySet(),
) {
    fun hasPageDeleteIntent(): Boolean = deletedPageUuids.isNotEmpty()
}

data class SyncPushPlan(val folders: List<SyncPushChange>, val docs: List<SyncPushChange>) {
    /** The documents written (new or edited), without the delete intents. */
    val upsertDocs: List<SyncPushChange>
        get() = docs.filter { it.reason != ChangeReason.LocalDeleteIntent }

    fun hasChanges(): Boolean = folders.isNotEmpty() || docs.isNotEmpty()
}

/** Pages of a document deleted on the Drive copy, with the Drive files of their images. */
data class SyncPageDeletion(val uuid: String, val blobIds: Set<String>) {
    fun hasDeletedPages(): Boolean = blobIds.isNotEmpty()
}

/** Folder and document uuids a round restores from Drive. */
data class SyncPullPlan(val folders: List<String>, val docs: List<String>, val deletedPages: List<SyncPageDeletion>)

/** What one sync round pushes to Drive and pulls from it. */
data class SyncDelta(val push: SyncPushPlan, val pull: SyncPullPlan)
