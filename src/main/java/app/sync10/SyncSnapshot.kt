/*
 * Immutable inputs for one sync run: account id, local and remote records and changes, an optional
 * storage quota, the read mode, a generation id, and bootstrap and rebuild flags.
 */
package app.sync10

import app.drive2.DriveStorageQuota
import app.sync.CommitMode
import app.sync6.SourceAwareRemoteView
import app.sync7.LocalChange
import app.sync7.LocalRecord
import sync.remote.RemoteChange
import sync.remote.RemoteRecord

data class SyncSnapshot(
  val googleId: String,
  val localRecord: LocalRecord,
  val localChanges: LocalChange,
  val remoteChanges: RemoteChange,
  val remoteView: SourceAwareRemoteView,
  val storageQuota: DriveStorageQuota?,
  val remoteReadMode: CommitMode,
  val remoteGenerationId: String,
  val isRemoteBootstrap: Boolean,
  val requiresRemoteDirectoryRebuild: Boolean,
) {
  /**
   * Read from remoteView on each access.
   */
  val remoteRecord: RemoteRecord
    get() = remoteView.effectiveRecord
}
