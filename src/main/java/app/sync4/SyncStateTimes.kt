/*
 * Gives the newest edit time of a settled, clean and undeleted state, or null.
 */
package app.sync4

internal fun SyncState.latestEditTime(): Long? =
    takeIf {
        // Example: status "synced", not dirty or deleted, local 5 and remote 8 gives 8; a dirty
        // state gives null.
        !it.dirty &&
            !it.locallyDeleted &&
            (it.status == "restored" || it.status == "synced")
    }?.let { maxOf(it.localEditTime, it.remoteEditTime) }
