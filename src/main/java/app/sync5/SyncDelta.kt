/*
 * Bundles a sync's push, pull and cleanup deltas with its SyncCheckpoint.
 */
package app.sync5

import app.sync7.SyncCheckpoint

internal data class SyncDelta(
    val push: PushDelta,
    val pull: PullDelta,
    val cleanup: CleanupDelta,
    val checkpoint: SyncCheckpoint,
)
