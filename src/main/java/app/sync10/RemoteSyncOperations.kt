/*
 * Contract for sync steps over a snapshot; prepare and apply each take a delta and return a new
 * one.
 */
package app.sync10

import app.sync5.SyncDelta

internal interface RemoteSyncOperations {
  suspend fun prepareRemote(snapshot: SyncSnapshot, delta: SyncDelta): SyncDelta
  suspend fun cleanupLocal()
  suspend fun applyRemote(snapshot: SyncSnapshot, delta: SyncDelta): SyncDelta
  fun getDelta(snapshot: SyncSnapshot): SyncDelta
}
