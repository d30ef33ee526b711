/*
 * Declares storage for per-account sync records and builds the update helpers on top of two
 * primitives. Each helper reads the current row with getAccount, or falls back to a new
 * SyncAccount holding just the google id. It then changes a few fields with copy and writes the
 * whole row back through insertAccount, so fields a helper does not name keep their stored values.
 * Because the read and the write are separate calls, SyncAccountDaoImpl wraps each helper in a
 * transaction.
 */
package app.sync2

import app.sync4.SyncAccount
import kotlinx.coroutines.flow.Flow

public interface SyncAccountDao {
  public suspend fun insertAccount(account: SyncAccount)

  public suspend fun getAccount(googleId: String): SyncAccount?

  public suspend fun deleteAccount(googleId: String)

  public fun observeAccount(googleId: String): Flow<SyncAccount?>

  public suspend fun upsertAccountDetails(
    googleId: String,
    email: String,
    lastSeenAt: Long,
    updatedAt: Long,
  ) {
    // A missing account is created here rather than skipped, so the first details call also
    // inserts the row.
    val current = getAccount(googleId) ?: SyncAccount(googleId = googleId)
    insertAccount(
      current.copy(
        email = email,
        lastSeenAt = lastSeenAt,
        updatedAt = updatedAt,
      ),
    )
  }

  public suspend fun updateLastBackupAt(
    googleId: String,
    lastBackupAt: Long,
    updatedAt: Long,
  ) {
    val current = getAccount(googleId) ?: SyncAccount(googleId = googleId)
    insertAccount(
      current.copy(
        lastBackupAt = lastBackupAt,
        updatedAt = updatedAt,
      ),
    )
  }

  public suspend fun updateLastRestoreAt(
    googleId: String,
    lastRestoreAt: Long,
    updatedAt: Long,
  ) {
    val current = getAccount(googleId) ?: SyncAccount(googleId = googleId)
    insertAccount(
      current.copy(
        lastRestoreAt = lastRestoreAt,
        updatedAt = updatedAt,
      ),
    )
  }

  // 设置传入为 true 的待恢复 flag，已设置的 flag 保持不变。
  public suspend fun addPendingNetworkResume(
    googleId: String,
    autoBackup: Boolean,
    autoRestore: Boolean,
    manualBackup: Boolean,
    manualRestore: Boolean,
    manualBulkRestore: Boolean,
    updatedAt: Long,
  ) {
    // manualBulkRestore is not checked here because it only takes effect together with
    // manualRestore; e.g. manualRestore false with manualBulkRestore true returns without writing.
    if (!autoBackup && !autoRestore && !manualBackup && !manualRestore) return
    val current = getAccount(googleId) ?: SyncAccount(googleId = googleId)
    insertAccount(
      current.copy(
        pendingAutoBackupResume = current.pendingAutoBackupResume || autoBackup,
        pendingAutoRestoreResume = current.pendingAutoRestoreResume || autoRestore,
        pendingManualBackupResume = current.pendingManualBackupResume || manualBackup,
        pendingManualRestoreResume = current.pendingManualRestoreResume || manualRestore,
        pendingManualBulkRestoreResume = current.pendingManualBulkRestoreResume || (manualRestore && manualBulkRestore),
        updatedAt = updatedAt,
      ),
    )
  }

  // 仅清理传入为 true 的待恢复 flag，其余保持不变。
  public suspend fun clearPendingNetworkResume(
    googleId: String,
    autoBackup: Boolean,
    autoRestore: Boolean,
    manualBackup: Boolean,
    manualRestore: Boolean,
    manualBulkRestore: Boolean,
    updatedAt: Long,
  ) {
    if (!autoBackup && !autoRestore && !manualBackup && !manualRestore && !manualBulkRestore) return
    // Unlike the add path, a missing account stays absent because there is nothing to clear. When
    // the row exists, clearing manualRestore also clears the bulk flag, mirroring how the add path
    // sets that flag only with manualRestore.
    val current = getAccount(googleId) ?: return
    insertAccount(
      current.copy(
        pendingAutoBackupResume = if (autoBackup) false else current.pendingAutoBackupResume,
        pendingAutoRestoreResume = if (autoRestore) false else current.pendingAutoRestoreResume,
        pendingManualBackupResume = if (manualBackup) false else current.pendingManualBackupResume,
        pendingManualRestoreResume = if (manualRestore) false else current.pendingManualRestoreResume,
        pendingManualBulkRestoreResume = if (manualRestore || manualBulkRestore) false else current.pendingManualBulkRestoreResume,
        updatedAt = updatedAt,
      ),
    )
  }
}
