/*
 * Keeps per-account sync state in SQLite through Room, across five tables keyed by google_id:
 * snapshot metadata, snapshot blobs, one legacy baseline row, legacy identities and the account
 * row. Plain reads and single-table writes each run through performSuspending, and writes ask it
 * for a transaction. Five methods run the default bodies of SnapshotSyncer inside
 * performInTransactionSuspending, so the steps those bodies take commit or roll back together. The
 * insert adapters are built once in init and turn entities into bound INSERT statements. The
 * SELECT * reads find each column by name and rebuild the entities with their positional
 * constructors.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.sync3.SyncCommittedLegacyBaselineDto
import app.sync3.SyncCommittedSnapshotDto
import app.sync4.SyncAccount
import app.sync4.SyncLegacyBaseline
import app.sync4.SyncLegacyIdentity
import app.sync4.SyncSnapshotBlob
import app.sync4.SyncSnapshotMeta

/**
 * Implements SnapshotSyncer against one RoomDatabase. Every query goes through __db, and the only
 * state it holds is that database and the five insert adapters built in init, so one instance can
 * serve every account by passing a different googleId. Methods with a body here talk to SQLite
 * directly. The methods that call super hand their logic to the interface and only supply the
 * surrounding transaction.
 */
public class SyncSnapshotDao_Impl(
  __db: RoomDatabase,
) : SnapshotSyncer {
  /**
   * The database every method reads from or writes to. Both performSuspending and
   * performInTransactionSuspending receive it, so all statements use connections from this one
   * database.
   */
  private val __db: RoomDatabase

  /**
   * Writes sync_snapshot_meta rows with INSERT OR ABORT, so a row that clashes with an existing
   * key makes the insert throw instead of overwriting it.
   */
  internal val __insertAdapterOfSyncSnapshotMeta: EntityInsertAdapter<SyncSnapshotMeta>

  /**
   * Writes sync_snapshot_blob rows with INSERT OR ABORT. A key clash throws rather than replacing
   * the stored blob row.
   */
  internal val __insertAdapterOfSyncSnapshotBlob: EntityInsertAdapter<SyncSnapshotBlob>

  /**
   * Writes sync_legacy_baseline with INSERT OR REPLACE. A row that clashes on a unique or primary
   * key is deleted and the new row takes its place, which is how upsertLegacyBaseline overwrites
   * the stored baseline.
   */
  internal val __insertAdapterOfSyncLegacyBaseline: EntityInsertAdapter<SyncLegacyBaseline>

  /**
   * Writes sync_legacy_identity rows with INSERT OR ABORT, so inserting an identity whose key
   * already exists throws.
   */
  internal val __insertAdapterOfSyncLegacyIdentity: EntityInsertAdapter<SyncLegacyIdentity>

  /**
   * Writes sync_account with INSERT OR REPLACE, so upsertAccount replaces any stored row it
   * clashes with as a whole, every column included.
   */
  internal val __insertAdapterOfSyncAccount: EntityInsertAdapter<SyncAccount>

  /**
   * Builds each adapter once. Every adapter pairs a fixed INSERT text with a bind function, and
   * the position of each column in the column list must equal the index its value is bound to in
   * bind.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSyncSnapshotMeta = object : EntityInsertAdapter<SyncSnapshotMeta>() {
      // There are 18 columns and 18 placeholders: eight data columns, then rs_1 to rs_5 and rl_1
      // to rl_5. A column added here needs another ? and a matching bind index, or the statement
      // fails to prepare or values land in the wrong columns.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_snapshot_meta` (`google_id`,`item_type`,`item_uuid`,`drive_file_id`,`size_bytes`,`md5`,`remote_edit_time`,`payload_json`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The indexes follow the column list in createQuery. Text fields use bindText and numeric
      // fields use bindLong. No field here is checked for null, so every value comes from a
      // non-null property.
      protected override fun bind(statement: SQLiteStatement, entity: SyncSnapshotMeta) {
        statement.bindText(1, entity.googleId)
        statement.bindText(2, entity.itemType)
        statement.bindText(3, entity.itemUuid)
        statement.bindText(4, entity.driveFileId)
        statement.bindLong(5, entity.sizeBytes)
        statement.bindText(6, entity.md5)
        statement.bindLong(7, entity.remoteEditTime)
        statement.bindText(8, entity.payloadJson)
        // Indexes 9 to 13 take the rs_ text fields and 14 to 18 the rl_ long fields, in the same
        // order as the column list.
        statement.bindText(9, entity.rs1)
        statement.bindText(10, entity.rs2)
        statement.bindText(11, entity.rs3)
        statement.bindText(12, entity.rs4)
        statement.bindText(13, entity.rs5)
        statement.bindLong(14, entity.rl1)
        statement.bindLong(15, entity.rl2)
        statement.bindLong(16, entity.rl3)
        statement.bindLong(17, entity.rl4)
        statement.bindLong(18, entity.rl5)
      }
    }
    this.__insertAdapterOfSyncSnapshotBlob = object : EntityInsertAdapter<SyncSnapshotBlob>() {
      // There are 17 columns and 17 placeholders. doc_uuid and page_uuid are the only columns here
      // that can receive NULL, and they are bound at indexes 6 and 7.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_snapshot_blob` (`google_id`,`drive_file_id`,`blob_type`,`size_bytes`,`md5`,`doc_uuid`,`page_uuid`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncSnapshotBlob) {
        statement.bindText(1, entity.googleId)
        statement.bindText(2, entity.driveFileId)
        statement.bindText(3, entity.blobType)
        statement.bindLong(4, entity.sizeBytes)
        statement.bindText(5, entity.md5)
        // docUuid is nullable, so a null value is stored as SQL NULL through bindNull, because
        // bindText takes a non-null String. getSnapshotBlobs reverses this with isNull.
        val _tmpDocUuid: String? = entity.docUuid
        if (_tmpDocUuid == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDocUuid)
        }
        // pageUuid gets the same null handling at index 7. The rs_ and rl_ fields that follow move
        // to indexes 8 to 17 because the blob table has one fewer data column than the meta table.
        val _tmpPageUuid: String? = entity.pageUuid
        if (_tmpPageUuid == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPageUuid)
        }
        statement.bindText(8, entity.rs1)
        statement.bindText(9, entity.rs2)
        statement.bindText(10, entity.rs3)
        statement.bindText(11, entity.rs4)
        statement.bindText(12, entity.rs5)
        statement.bindLong(13, entity.rl1)
        statement.bindLong(14, entity.rl2)
        statement.bindLong(15, entity.rl3)
        statement.bindLong(16, entity.rl4)
        statement.bindLong(17, entity.rl5)
      }
    }
    this.__insertAdapterOfSyncLegacyBaseline = object :
        EntityInsertAdapter<SyncLegacyBaseline>() {
      // There are 19 columns and 19 placeholders. OR REPLACE makes a second write that clashes on
      // a unique or primary key overwrite the earlier row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_legacy_baseline` (`google_id`,`file_id`,`file_version`,`md5`,`modified_time`,`identity_version`,`pending_large_delete_fingerprint`,`published_native_revision`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncLegacyBaseline) {
        statement.bindText(1, entity.googleId)
        statement.bindText(2, entity.fileId)
        // fileVersion is a nullable Long and is written as SQL NULL when absent. getBaseline
        // checks isNull before it reads the column, so null comes back as null rather than 0.
        val _tmpFileVersion: Long? = entity.fileVersion
        if (_tmpFileVersion == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpFileVersion)
        }
        statement.bindText(4, entity.md5)
        statement.bindLong(5, entity.modifiedTime)
        // identityVersion is an Int widened to Long for bindLong. getBaseline narrows it again
        // with toInt(), which keeps only the low 32 bits of whatever is stored.
        statement.bindLong(6, entity.identityVersion.toLong())
        statement.bindText(7, entity.pendingLargeDeleteFingerprint)
        statement.bindText(8, entity.publishedNativeRevision)
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.rs1)
        statement.bindText(11, entity.rs2)
        statement.bindText(12, entity.rs3)
        statement.bindText(13, entity.rs4)
        statement.bindText(14, entity.rs5)
        statement.bindLong(15, entity.rl1)
        statement.bindLong(16, entity.rl2)
        statement.bindLong(17, entity.rl3)
        statement.bindLong(18, entity.rl4)
        statement.bindLong(19, entity.rl5)
      }
    }
    this.__insertAdapterOfSyncLegacyIdentity = object :
        EntityInsertAdapter<SyncLegacyIdentity>() {
      // There are 17 columns and 17 placeholders, and all seven data columns are bound as non-null
      // text.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_legacy_identity` (`google_id`,`item_type`,`path`,`business_uuid`,`parent_business_uuid`,`move_hint`,`content_hash`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncLegacyIdentity) {
        statement.bindText(1, entity.googleId)
        statement.bindText(2, entity.itemType)
        statement.bindText(3, entity.path)
        statement.bindText(4, entity.businessUuid)
        statement.bindText(5, entity.parentBusinessUuid)
        statement.bindText(6, entity.moveHint)
        statement.bindText(7, entity.contentHash)
        statement.bindText(8, entity.rs1)
        statement.bindText(9, entity.rs2)
        statement.bindText(10, entity.rs3)
        statement.bindText(11, entity.rs4)
        statement.bindText(12, entity.rs5)
        statement.bindLong(13, entity.rl1)
        statement.bindLong(14, entity.rl2)
        statement.bindLong(15, entity.rl3)
        statement.bindLong(16, entity.rl4)
        statement.bindLong(17, entity.rl5)
      }
    }
    this.__insertAdapterOfSyncAccount = object : EntityInsertAdapter<SyncAccount>() {
      // There are 23 columns and 23 placeholders. The five pending_*_resume flags are stored as
      // integers, and the last_* and updated_at values are longs.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_account` (`google_id`,`email`,`change_page_token`,`remote_generation_id`,`pending_auto_backup_resume`,`pending_auto_restore_resume`,`pending_manual_backup_resume`,`pending_manual_restore_resume`,`pending_manual_bulk_restore_resume`,`last_backup_at`,`last_restore_at`,`last_seen_at`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncAccount) {
        statement.bindText(1, entity.googleId)
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.changePageToken)
        statement.bindText(4, entity.remoteGenerationId)
        // SQLite has no boolean type, so each flag is stored as 1L for true and 0L for false.
        // getAccount maps any non-zero value back to true, so a stored 2 also reads as true.
        statement.bindLong(5, if (entity.pendingAutoBackupResume) 1L else 0L)
        statement.bindLong(6, if (entity.pendingAutoRestoreResume) 1L else 0L)
        statement.bindLong(7, if (entity.pendingManualBackupResume) 1L else 0L)
        statement.bindLong(8, if (entity.pendingManualRestoreResume) 1L else 0L)
        statement.bindLong(9, if (entity.pendingManualBulkRestoreResume) 1L else 0L)
        statement.bindLong(10, entity.lastBackupAt)
        statement.bindLong(11, entity.lastRestoreAt)
        statement.bindLong(12, entity.lastSeenAt)
        statement.bindLong(13, entity.updatedAt)
        statement.bindText(14, entity.rs1)
        statement.bindText(15, entity.rs2)
        statement.bindText(16, entity.rs3)
        statement.bindText(17, entity.rs4)
        statement.bindText(18, entity.rs5)
        statement.bindLong(19, entity.rl1)
        statement.bindLong(20, entity.rl2)
        statement.bindLong(21, entity.rl3)
        statement.bindLong(22, entity.rl4)
        statement.bindLong(23, entity.rl5)
      }
    }
  }

  /**
   * Runs the interface's clearAccount body inside one transaction. Whatever DAO calls that body
   * makes share the transaction, and an exception from any of them rolls all of them back.
   */
  public override suspend fun clearAccount(googleId: String): Unit =
      performInTransactionSuspending(__db) {
    super.clearAccount(googleId)
  }

  /**
   * Runs the interface body inside one transaction, so the replacement of metas, blobs, baseline
   * and identities, and any token update it makes, become visible together or not at all. The
   * metas and blobs lists are passed through unchanged.
   */
  public override suspend fun replaceAndAdvanceToken(
    googleId: String,
    metas: ArrayList<SyncSnapshotMeta>,
    blobs: ArrayList<SyncSnapshotBlob>,
    activeRevision: String,
    activeMd5: String,
    activeSize: Long,
    baseline: SyncLegacyBaseline?,
    identities: List<SyncLegacyIdentity>,
    replaceBlobBaseline: Boolean,
  ): Unit = performInTransactionSuspending(__db) {
    super.replaceAndAdvanceToken(googleId, metas, blobs, activeRevision, activeMd5, activeSize,
        baseline, identities, replaceBlobBaseline)
  }

  /**
   * Looks up at most one account row by google_id and returns null when none exists. The read runs
   * read-only and outside a transaction.
   */
  public override suspend fun getAccount(googleId: String): SyncAccount? {
    val _sql: String = "SELECT * FROM sync_account WHERE google_id = ? LIMIT 1"
    // Passes isReadOnly = true and inTransaction = false, so the query can run on a read
    // connection and does not open a transaction of its own.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        // The query is SELECT *, so each column's position is looked up by name.
        // getColumnIndexOrThrow throws if a column is missing from the table, so a schema without
        // one of these 23 columns fails here before any row is read.
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfChangePageToken: Int = getColumnIndexOrThrow(_stmt, "change_page_token")
        val _columnIndexOfRemoteGenerationId: Int = getColumnIndexOrThrow(_stmt,
            "remote_generation_id")
        val _columnIndexOfPendingAutoBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_backup_resume")
        val _columnIndexOfPendingAutoRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_restore_resume")
        val _columnIndexOfPendingManualBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_backup_resume")
        val _columnIndexOfPendingManualRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_restore_resume")
        val _columnIndexOfPendingManualBulkRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_bulk_restore_resume")
        val _columnIndexOfLastBackupAt: Int = getColumnIndexOrThrow(_stmt, "last_backup_at")
        val _columnIndexOfLastRestoreAt: Int = getColumnIndexOrThrow(_stmt, "last_restore_at")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfReservedString1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfReservedString2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfReservedString3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfReservedString4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfReservedString5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfReservedLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfReservedLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfReservedLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfReservedLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfReservedLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: SyncAccount?
        if (_stmt.step()) {
          val _tmpGoogleId: String = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
          val _tmpChangePageToken: String = _stmt.getText(_columnIndexOfChangePageToken)
          val _tmpRemoteGenerationId: String = _stmt.getText(_columnIndexOfRemoteGenerationId)
          // The stored integer is narrowed to Int and compared with zero: 0 gives false, and 1 or
          // any other non-zero value gives true.
          val _tmpPendingAutoBackupResume: Boolean =
              _stmt.getLong(_columnIndexOfPendingAutoBackupResume).toInt() != 0
          val _tmpPendingAutoRestoreResume: Boolean =
              _stmt.getLong(_columnIndexOfPendingAutoRestoreResume).toInt() != 0
          val _tmpPendingManualBackupResume: Boolean =
              _stmt.getLong(_columnIndexOfPendingManualBackupResume).toInt() != 0
          val _tmpPendingManualRestoreResume: Boolean =
              _stmt.getLong(_columnIndexOfPendingManualRestoreResume).toInt() != 0
          val _tmpPendingManualBulkRestoreResume: Boolean =
              _stmt.getLong(_columnIndexOfPendingManualBulkRestoreResume).toInt() != 0
          val _tmpLastBackupAt: Long = _stmt.getLong(_columnIndexOfLastBackupAt)
          val _tmpLastRestoreAt: Long = _stmt.getLong(_columnIndexOfLastRestoreAt)
          val _tmpLastSeenAt: Long = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpReservedString1: String = _stmt.getText(_columnIndexOfReservedString1)
          val _tmpReservedString2: String = _stmt.getText(_columnIndexOfReservedString2)
          val _tmpReservedString3: String = _stmt.getText(_columnIndexOfReservedString3)
          val _tmpReservedString4: String = _stmt.getText(_columnIndexOfReservedString4)
          val _tmpReservedString5: String = _stmt.getText(_columnIndexOfReservedString5)
          val _tmpReservedLong1: Long = _stmt.getLong(_columnIndexOfReservedLong1)
          val _tmpReservedLong2: Long = _stmt.getLong(_columnIndexOfReservedLong2)
          val _tmpReservedLong3: Long = _stmt.getLong(_columnIndexOfReservedLong3)
          val _tmpReservedLong4: Long = _stmt.getLong(_columnIndexOfReservedLong4)
          val _tmpReservedLong5: Long = _stmt.getLong(_columnIndexOfReservedLong5)
          // Arguments are passed by position, so their order must match the SyncAccount
          // constructor exactly: 13 data values, then the five rs_ strings, then the five rl_
          // longs.
          _result =
              SyncAccount(_tmpGoogleId,_tmpEmail,_tmpChangePageToken,_tmpRemoteGenerationId,_tmpPendingAutoBackupResume,_tmpPendingAutoRestoreResume,_tmpPendingManualBackupResume,_tmpPendingManualRestoreResume,_tmpPendingManualBulkRestoreResume,_tmpLastBackupAt,_tmpLastRestoreAt,_tmpLastSeenAt,_tmpUpdatedAt,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
        } else {
          // A missing account gives null rather than an exception, so callers must handle the
          // absent case.
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding, a column lookup
        // or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the single legacy baseline row for an account and returns null when there is none. It
   * maps the 19 columns back in the same order the baseline adapter writes them.
   */
  public override suspend fun getBaseline(googleId: String): SyncLegacyBaseline? {
    val _sql: String = "SELECT * FROM sync_legacy_baseline WHERE google_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "file_id")
        val _columnIndexOfFileVersion: Int = getColumnIndexOrThrow(_stmt, "file_version")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfModifiedTime: Int = getColumnIndexOrThrow(_stmt, "modified_time")
        val _columnIndexOfIdentityVersion: Int = getColumnIndexOrThrow(_stmt, "identity_version")
        val _columnIndexOfPendingLargeDeleteFingerprint: Int = getColumnIndexOrThrow(_stmt,
            "pending_large_delete_fingerprint")
        val _columnIndexOfPublishedNativeRevision: Int = getColumnIndexOrThrow(_stmt,
            "published_native_revision")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfReservedString1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfReservedString2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfReservedString3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfReservedString4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfReservedString5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfReservedLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfReservedLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfReservedLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfReservedLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfReservedLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: SyncLegacyBaseline?
        if (_stmt.step()) {
          val _tmpGoogleId: String = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpFileId: String = _stmt.getText(_columnIndexOfFileId)
          val _tmpFileVersion: Long?
          if (_stmt.isNull(_columnIndexOfFileVersion)) {
            _tmpFileVersion = null
          } else {
            _tmpFileVersion = _stmt.getLong(_columnIndexOfFileVersion)
          }
          val _tmpMd5: String = _stmt.getText(_columnIndexOfMd5)
          val _tmpModifiedTime: Long = _stmt.getLong(_columnIndexOfModifiedTime)
          // The stored long is narrowed to Int for identityVersion. A value written through the
          // adapter round-trips unchanged, because it started as an Int.
          val _tmpIdentityVersion: Int = _stmt.getLong(_columnIndexOfIdentityVersion).toInt()
          val _tmpPendingLargeDeleteFingerprint: String =
              _stmt.getText(_columnIndexOfPendingLargeDeleteFingerprint)
          val _tmpPublishedNativeRevision: String =
              _stmt.getText(_columnIndexOfPublishedNativeRevision)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpReservedString1: String = _stmt.getText(_columnIndexOfReservedString1)
          val _tmpReservedString2: String = _stmt.getText(_columnIndexOfReservedString2)
          val _tmpReservedString3: String = _stmt.getText(_columnIndexOfReservedString3)
          val _tmpReservedString4: String = _stmt.getText(_columnIndexOfReservedString4)
          val _tmpReservedString5: String = _stmt.getText(_columnIndexOfReservedString5)
          val _tmpReservedLong1: Long = _stmt.getLong(_columnIndexOfReservedLong1)
          val _tmpReservedLong2: Long = _stmt.getLong(_columnIndexOfReservedLong2)
          val _tmpReservedLong3: Long = _stmt.getLong(_columnIndexOfReservedLong3)
          val _tmpReservedLong4: Long = _stmt.getLong(_columnIndexOfReservedLong4)
          val _tmpReservedLong5: Long = _stmt.getLong(_columnIndexOfReservedLong5)
          _result =
              SyncLegacyBaseline(_tmpGoogleId,_tmpFileId,_tmpFileVersion,_tmpMd5,_tmpModifiedTime,_tmpIdentityVersion,_tmpPendingLargeDeleteFingerprint,_tmpPublishedNativeRevision,_tmpUpdatedAt,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every meta row for the account. With no matching rows the statement simply changes
   * nothing.
   */
  public override suspend fun deleteMetas(googleId: String) {
    val _sql: String = "DELETE FROM sync_snapshot_meta WHERE google_id = ?"
    // Passes isReadOnly = false and inTransaction = true, so the delete runs on a writable
    // connection inside its own transaction, or joins one that is already open, such as the
    // transaction started by replaceAndAdvanceToken.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        // A DELETE returns no rows, so one step runs it to completion and its return value is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all snapshot blob rows for the account, in the same way deleteMetas removes meta rows.
   */
  public override suspend fun deleteBlobs(googleId: String) {
    val _sql: String = "DELETE FROM sync_snapshot_blob WHERE google_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all legacy identity rows for the account, in the same way deleteMetas removes meta
   * rows.
   */
  public override suspend fun deleteIdentities(googleId: String) {
    val _sql: String = "DELETE FROM sync_legacy_identity WHERE google_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts each meta through the OR ABORT adapter inside one transaction. A key clash on any
   * element throws, which rolls back the elements already inserted in this call. An empty list
   * writes nothing.
   */
  public override suspend fun upsertMetas(metas: List<SyncSnapshotMeta>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncSnapshotMeta.insert(_connection, metas)
    }
  }

  /**
   * Returns every meta row for the account in whatever order SQLite produces, since the query has
   * no ORDER BY. An unknown account gives an empty list, never null.
   */
  public override suspend fun getMetaRecords(googleId: String): List<SyncSnapshotMeta> {
    val _sql: String = "SELECT * FROM sync_snapshot_meta WHERE google_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "item_type")
        val _columnIndexOfItemUuid: Int = getColumnIndexOrThrow(_stmt, "item_uuid")
        val _columnIndexOfDriveFileId: Int = getColumnIndexOrThrow(_stmt, "drive_file_id")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfRemoteEditTime: Int = getColumnIndexOrThrow(_stmt, "remote_edit_time")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfSpareText1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfSpareText2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfSpareText3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfSpareText4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfSpareText5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfSpareLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfSpareLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfSpareLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfSpareLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfSpareLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        // The list starts empty and gains one entry for each row, so no rows gives an empty list.
        val _result: MutableList<SyncSnapshotMeta> = mutableListOf()
        // Loops until step() returns false. Each pass reads the current row's columns by their
        // looked-up indexes.
        while (_stmt.step()) {
          val _tmpGoogleId: String = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpItemType: String = _stmt.getText(_columnIndexOfItemType)
          val _tmpItemUuid: String = _stmt.getText(_columnIndexOfItemUuid)
          val _tmpDriveFileId: String = _stmt.getText(_columnIndexOfDriveFileId)
          val _tmpSizeBytes: Long = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpMd5: String = _stmt.getText(_columnIndexOfMd5)
          val _tmpRemoteEditTime: Long = _stmt.getLong(_columnIndexOfRemoteEditTime)
          val _tmpPayloadJson: String = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSpareText1: String = _stmt.getText(_columnIndexOfSpareText1)
          val _tmpSpareText2: String = _stmt.getText(_columnIndexOfSpareText2)
          val _tmpSpareText3: String = _stmt.getText(_columnIndexOfSpareText3)
          val _tmpSpareText4: String = _stmt.getText(_columnIndexOfSpareText4)
          val _tmpSpareText5: String = _stmt.getText(_columnIndexOfSpareText5)
          val _tmpSpareLong1: Long = _stmt.getLong(_columnIndexOfSpareLong1)
          val _tmpSpareLong2: Long = _stmt.getLong(_columnIndexOfSpareLong2)
          val _tmpSpareLong3: Long = _stmt.getLong(_columnIndexOfSpareLong3)
          val _tmpSpareLong4: Long = _stmt.getLong(_columnIndexOfSpareLong4)
          val _tmpSpareLong5: Long = _stmt.getLong(_columnIndexOfSpareLong5)
          // The arguments are passed by position in the SyncSnapshotMeta constructor's order, the
          // same order the meta adapter binds: eight data values, then the five rs_ and five rl_
          // values.
          val _item: SyncSnapshotMeta =
              SyncSnapshotMeta(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpDriveFileId,_tmpSizeBytes,_tmpMd5,_tmpRemoteEditTime,_tmpPayloadJson,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the account's legacy baseline row, if there is one, inside a write transaction.
   */
  public override suspend fun deleteLegacyBaseline(googleId: String) {
    val _sql: String = "DELETE FROM sync_legacy_baseline WHERE google_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every blob row for the account, with doc_uuid and page_uuid read back as null where
   * SQL NULL was stored, and an empty list when there are none.
   */
  public override suspend fun getSnapshotBlobs(googleId: String): List<SyncSnapshotBlob> {
    val _sql: String = "SELECT * FROM sync_snapshot_blob WHERE google_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfDriveFileId: Int = getColumnIndexOrThrow(_stmt, "drive_file_id")
        val _columnIndexOfBlobType: Int = getColumnIndexOrThrow(_stmt, "blob_type")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfDocUuid: Int = getColumnIndexOrThrow(_stmt, "doc_uuid")
        val _columnIndexOfPageUuid: Int = getColumnIndexOrThrow(_stmt, "page_uuid")
        val _columnIndexOfSpareText1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfSpareText2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfSpareText3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfSpareText4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfSpareText5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfSpareLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfSpareLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfSpareLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfSpareLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfSpareLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: MutableList<SyncSnapshotBlob> = mutableListOf()
        while (_stmt.step()) {
          val _tmpGoogleId: String = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpDriveFileId: String = _stmt.getText(_columnIndexOfDriveFileId)
          val _tmpBlobType: String = _stmt.getText(_columnIndexOfBlobType)
          val _tmpSizeBytes: Long = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpMd5: String = _stmt.getText(_columnIndexOfMd5)
          // This is the reverse of the blob adapter's bindNull: a NULL column becomes a null
          // docUuid instead of failing in getText.
          val _tmpDocUuid: String?
          if (_stmt.isNull(_columnIndexOfDocUuid)) {
            _tmpDocUuid = null
          } else {
            _tmpDocUuid = _stmt.getText(_columnIndexOfDocUuid)
          }
          val _tmpPageUuid: String?
          if (_stmt.isNull(_columnIndexOfPageUuid)) {
            _tmpPageUuid = null
          } else {
            _tmpPageUuid = _stmt.getText(_columnIndexOfPageUuid)
          }
          val _tmpSpareText1: String = _stmt.getText(_columnIndexOfSpareText1)
          val _tmpSpareText2: String = _stmt.getText(_columnIndexOfSpareText2)
          val _tmpSpareText3: String = _stmt.getText(_columnIndexOfSpareText3)
          val _tmpSpareText4: String = _stmt.getText(_columnIndexOfSpareText4)
          val _tmpSpareText5: String = _stmt.getText(_columnIndexOfSpareText5)
          val _tmpSpareLong1: Long = _stmt.getLong(_columnIndexOfSpareLong1)
          val _tmpSpareLong2: Long = _stmt.getLong(_columnIndexOfSpareLong2)
          val _tmpSpareLong3: Long = _stmt.getLong(_columnIndexOfSpareLong3)
          val _tmpSpareLong4: Long = _stmt.getLong(_columnIndexOfSpareLong4)
          val _tmpSpareLong5: Long = _stmt.getLong(_columnIndexOfSpareLong5)
          val _item: SyncSnapshotBlob =
              SyncSnapshotBlob(_tmpGoogleId,_tmpDriveFileId,_tmpBlobType,_tmpSizeBytes,_tmpMd5,_tmpDocUuid,_tmpPageUuid,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all legacy identity rows for the account in SQLite's order, or an empty list. All
   * seven data columns are read as non-null text.
   */
  public override suspend fun getIdentities(googleId: String): List<SyncLegacyIdentity> {
    val _sql: String = "SELECT * FROM sync_legacy_identity WHERE google_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "item_type")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfBusinessUuid: Int = getColumnIndexOrThrow(_stmt, "business_uuid")
        val _columnIndexOfParentBusinessUuid: Int = getColumnIndexOrThrow(_stmt,
            "parent_business_uuid")
        val _columnIndexOfMoveHint: Int = getColumnIndexOrThrow(_stmt, "move_hint")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "content_hash")
        val _columnIndexOfReservedString1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfReservedString2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfReservedString3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfReservedString4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfReservedString5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfReservedLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfReservedLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfReservedLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfReservedLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfReservedLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: MutableList<SyncLegacyIdentity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpGoogleId: String = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpItemType: String = _stmt.getText(_columnIndexOfItemType)
          val _tmpPath: String = _stmt.getText(_columnIndexOfPath)
          val _tmpBusinessUuid: String = _stmt.getText(_columnIndexOfBusinessUuid)
          val _tmpParentBusinessUuid: String = _stmt.getText(_columnIndexOfParentBusinessUuid)
          val _tmpMoveHint: String = _stmt.getText(_columnIndexOfMoveHint)
          val _tmpContentHash: String = _stmt.getText(_columnIndexOfContentHash)
          val _tmpReservedString1: String = _stmt.getText(_columnIndexOfReservedString1)
          val _tmpReservedString2: String = _stmt.getText(_columnIndexOfReservedString2)
          val _tmpReservedString3: String = _stmt.getText(_columnIndexOfReservedString3)
          val _tmpReservedString4: String = _stmt.getText(_columnIndexOfReservedString4)
          val _tmpReservedString5: String = _stmt.getText(_columnIndexOfReservedString5)
          val _tmpReservedLong1: Long = _stmt.getLong(_columnIndexOfReservedLong1)
          val _tmpReservedLong2: Long = _stmt.getLong(_columnIndexOfReservedLong2)
          val _tmpReservedLong3: Long = _stmt.getLong(_columnIndexOfReservedLong3)
          val _tmpReservedLong4: Long = _stmt.getLong(_columnIndexOfReservedLong4)
          val _tmpReservedLong5: Long = _stmt.getLong(_columnIndexOfReservedLong5)
          val _item: SyncLegacyIdentity =
              SyncLegacyIdentity(_tmpGoogleId,_tmpItemType,_tmpPath,_tmpBusinessUuid,_tmpParentBusinessUuid,_tmpMoveHint,_tmpContentHash,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface's readLegacyBaseline body in one transaction, so the reads it makes all see
   * the same committed state and no write can land between them.
   */
  public override suspend fun readLegacyBaseline(googleId: String): SyncCommittedLegacyBaselineDto? =
      performInTransactionSuspending(__db) {
    super.readLegacyBaseline(googleId)
  }

  /**
   * Inserts blobs through the OR ABORT adapter in one transaction, so a duplicate key throws and
   * undoes the rows already written in this call.
   */
  public override suspend fun upsertBlobs(blobs: List<SyncSnapshotBlob>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncSnapshotBlob.insert(_connection, blobs)
    }
  }

  /**
   * Asks in one query whether sync_snapshot_meta holds a row for this account and itemType whose
   * item_uuid is in uuids, and also whether the account row's change_page_token differs from ''.
   * It returns true only when both conditions hold.
   */
  public override suspend fun pushIdentityChunk(
    googleId: String,
    itemType: String,
    uuids: List<String>,
  ): Boolean {
    val stmtSql: StringBuilder = StringBuilder()
    // The opening of the query. The outer EXISTS turns the whole condition into a single 0 or 1
    // row.
    stmtSql.append("SELECT EXISTS(SELECT 1 FROM sync_snapshot_meta WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
    val _inputSize: Int = uuids.size
    // Appends one ? for each uuid. For two uuids the query reads "... item_uuid IN (?,?) AND
    // EXISTS(SELECT 1 FROM sync_account WHERE google_id = ? AND change_page_token != ''))", with
    // five parameters in all. An empty list gives IN (), which SQLite accepts and which matches
    // nothing, so the result is false. Every uuid adds one host parameter, which counts toward
    // SQLite's limit on bound variables.
    appendPlaceholders(stmtSql, _inputSize)
    stmtSql.append(") AND EXISTS(SELECT 1 FROM sync_account WHERE google_id = ")
    stmtSql.append("?")
    // The second EXISTS closes the outer EXISTS with the final parenthesis. Any token other than
    // '' satisfies it, and a NULL token does not, because comparing NULL with != is not true.
    stmtSql.append(" AND change_page_token != ''))")
    val _sql: String = stmtSql.toString()
    // The query builder must have finished before this point: the text is built outside the block
    // and its placeholder count must equal the number of values bound below.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        // itemType fills the second placeholder, right after the account's google_id.
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        // The uuids fill placeholders 3 to 2 + size in iteration order. With two uuids they take
        // indexes 3 and 4, and the account check then uses index 5.
        _argIndex = 3
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // the account check binds the google id once more after the uuid placeholders
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, googleId)
        val _result: Boolean
        if (_stmt.step()) {
          // Column 0 holds the EXISTS value: 1 when both conditions hold and 0 otherwise.
          _result = _stmt.getLong(0).toInt() != 0
        } else {
          // A SELECT EXISTS query always returns one row, so this branch only covers a step that
          // yields nothing, and it treats that as false.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the baseline with OR REPLACE inside a write transaction, so calling it again with the
   * same key replaces the stored row instead of throwing.
   */
  public override suspend fun upsertLegacyBaseline(baseline: SyncLegacyBaseline) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncLegacyBaseline.insert(_connection, baseline)
    }
  }

  /**
   * Inserts identities with OR ABORT in one transaction, so a duplicate key throws and none of the
   * rows from this call remain.
   */
  public override suspend fun upsertIdentities(items: List<SyncLegacyIdentity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncLegacyIdentity.insert(_connection, items)
    }
  }

  /**
   * Writes the account with OR REPLACE. A clash with the stored row replaces it completely, so the
   * caller must pass every field, including the token and the resume flags, not only the changed
   * ones.
   */
  public override suspend fun upsertAccount(account: SyncAccount) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncAccount.insert(_connection, account)
    }
  }

  /**
   * Runs the interface's readCommitted body inside one transaction, so the tables it reads form a
   * single consistent snapshot instead of mixing states from writes that interleave.
   */
  public override suspend fun readCommitted(googleId: String): SyncCommittedSnapshotDto? =
      performInTransactionSuspending(__db) {
    super.readCommitted(googleId)
  }

  /**
   * Reads only change_page_token for the account. It returns null both when the account row is
   * missing and when the column is NULL, so callers cannot tell those two cases apart from the
   * result.
   */
  public override suspend fun getChangePageToken(googleId: String): String? {
    val _sql: String = "SELECT change_page_token FROM sync_account WHERE google_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        val _result: String?
        if (_stmt.step()) {
          // The single selected column is at index 0. It is checked for NULL before getText so
          // that a NULL value becomes null.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          // No account row gives null, the same result as a NULL token.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface body in one transaction, so any lookups it makes over the uuid set all see
   * the same data. The LinkedHashSet passes the uuids without duplicates and in insertion order.
   */
  public override suspend fun containsCommittedMeta(
    googleId: String,
    itemType: String,
    uuids: LinkedHashSet<String>,
  ): Boolean = performInTransactionSuspending(__db) {
    super.containsCommittedMeta(googleId, itemType, uuids)
  }
}
