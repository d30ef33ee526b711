package app.sync10

import app.sync7.LocalChange

/** Items a round changed on this device: folders and documents restored from Drive. */
data class SyncLocalChanges(val folders: List<String>, val docs: List<LocalChange.Doc>) {
    companion object {
        val EMPTY = SyncLocalChanges(emptyList(), emptyList())
    }
}

/** Counts of what a push created, updated and deleted on Drive. */
data class PushStats(val createdCount: Int, val updatedCount: Int, val deletedCount: Int)
