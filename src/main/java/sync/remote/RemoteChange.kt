/*
 * Carries one fetched change page: matched entries, next page token, layout state and legacy lock
 * changes.
 */
package sync.remote

import app.drive2.DriveChange
import app.sync8.SyncItem

data class RemoteChange(
    val list: List<Entry>,
    val newStartPageToken: String?,
    val directoryLayoutState: LayoutState,
    val legacyDbLockChanges: List<DriveChange>
) {
    data class Entry(
        val item: SyncItem,
        val change: DriveChange,
        val presentInBusinessDirectory: Boolean
    )

    /**
     * Token-only page: no entries, no lock changes, layout Complete.
     */
    constructor(newStartPageToken: String?) : this(emptyList(), newStartPageToken, LayoutState.Complete, emptyList())

    companion object {
        val EMPTY = RemoteChange(newStartPageToken = null)
    }
}
