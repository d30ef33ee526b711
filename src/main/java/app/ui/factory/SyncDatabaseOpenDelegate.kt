/*
 * Builds, drops and checks the SQLite schema of a Room database with nine sync tables and Room's
 * own master table. Room passes a SQLiteConnection to these hooks. createAllTables runs the DDL on
 * first creation and stores the identity hash. dropAllTables removes the nine tables. onOpen
 * starts invalidation tracking. onValidateSchema rebuilds the expected TableInfo of each table and
 * compares it with what the database reports. The schema is written twice, once as DDL strings and
 * once as TableInfo objects, so any change to a column, type, default, nullability, key or index
 * must be made in both places, and in the identity hash.
 */
package app.ui.factory

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl

/**
 * RoomOpenDelegate compares version 1 and the two hashes with what is stored in the database file.
 * That comparison decides whether Room creates the schema, runs migrations or refuses to open. Any
 * schema change therefore needs a new identityHash, kept equal to the literal written into
 * room_master_table in createAllTables.
 */
class SyncDatabaseOpenDelegate(
    @JvmField val database: SyncDatabase_Impl,
) : RoomOpenDelegate(
    version = 1,
    identityHash = "0f55399bc281b5e597eabb0acc35b383",
    legacyIdentityHash = "9930f64881f7424e6afafa1edfa284c0",
) {
    /**
     * Runs only on a fresh database. Each statement uses IF NOT EXISTS, so a table that already
     * exists with a different shape is left as it is, and only onValidateSchema will catch the
     * difference. The final INSERT stamps the hash that later opens compare against.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // One row per google_id, since that is the whole primary key. Most columns have DEFAULT
        // values, so an INSERT that names only email, change_page_token, last_seen_at and
        // updated_at besides the key still succeeds. last_seen_at and updated_at have no default
        // and must always be supplied.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_account` (`google_id` TEXT NOT NULL, `email` TEXT NOT NULL, `change_page_token` TEXT NOT NULL, `remote_generation_id` TEXT NOT NULL DEFAULT '', `pending_auto_backup_resume` INTEGER NOT NULL DEFAULT 0, `pending_auto_restore_resume` INTEGER NOT NULL DEFAULT 0, `pending_manual_backup_resume` INTEGER NOT NULL DEFAULT 0, `pending_manual_restore_resume` INTEGER NOT NULL DEFAULT 0, `pending_manual_bulk_restore_resume` INTEGER NOT NULL DEFAULT 0, `last_backup_at` INTEGER NOT NULL DEFAULT 0, `last_restore_at` INTEGER NOT NULL DEFAULT 0, `last_seen_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`))")
        // The key is three columns, so one google_id can hold many rows that differ by item_type
        // or item_uuid. For example, ('a','doc','u1') and ('a','page','u1') can coexist. Inserting
        // ('a','doc','u1') a second time breaks the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_state` (`google_id` TEXT NOT NULL, `item_type` TEXT NOT NULL, `item_uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `dirty` INTEGER NOT NULL, `local_edit_time` INTEGER NOT NULL, `remote_edit_time` INTEGER NOT NULL, `message` TEXT NOT NULL, `display_name` TEXT NOT NULL, `page_count` INTEGER NOT NULL, `locally_deleted` INTEGER NOT NULL, `cover_thumbnail_link` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `item_type`, `item_uuid`))")
        // A non-unique index that leads with google_id and then status. A lookup that fixes both
        // columns can use it, and a lookup on google_id alone can still use its prefix.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_state_google_id_status` ON `sync_state` (`google_id`, `status`)")
        // Each account records a given doc_uuid once. restored_at is not part of the key, so
        // restoring the same document again must overwrite or skip the row rather than add a
        // second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_restored_document` (`google_id` TEXT NOT NULL, `doc_uuid` TEXT NOT NULL, `restored_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `doc_uuid`))")
        // With google_id, restored_at and doc_uuid in this order, rows of one account sit in the
        // index sorted by restored_at, and doc_uuid breaks ties.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_restored_document_google_id_restored_at_doc_uuid` ON `sync_restored_document` (`google_id`, `restored_at`, `doc_uuid`)")
        // Keyed like sync_state by account, item_type and item_uuid. drive_file_id is only an
        // ordinary column here, but the unique index below constrains it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_snapshot_meta` (`google_id` TEXT NOT NULL, `item_type` TEXT NOT NULL, `item_uuid` TEXT NOT NULL, `drive_file_id` TEXT NOT NULL, `size_bytes` INTEGER NOT NULL, `md5` TEXT NOT NULL, `remote_edit_time` INTEGER NOT NULL, `payload_json` TEXT NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `item_type`, `item_uuid`))")
        // This index is UNIQUE. Within one google_id, two snapshot rows can never share a
        // drive_file_id, even when their item keys differ. For example, ('a','doc','u1','f9')
        // followed by ('a','page','u2','f9') fails.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_snapshot_meta_google_id_drive_file_id` ON `sync_snapshot_meta` (`google_id`, `drive_file_id`)")
        // Keyed by account and drive_file_id. doc_uuid and page_uuid are nullable, and together
        // with file_version in sync_legacy_baseline they are the only columns in the schema that
        // accept NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_snapshot_blob` (`google_id` TEXT NOT NULL, `drive_file_id` TEXT NOT NULL, `blob_type` TEXT NOT NULL, `size_bytes` INTEGER NOT NULL, `md5` TEXT NOT NULL, `doc_uuid` TEXT, `page_uuid` TEXT, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `drive_file_id`))")
        // The key includes operation_type and item_uuid, so a given item can hold at most one row
        // per operation type per account.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_operation` (`google_id` TEXT NOT NULL, `operation_type` TEXT NOT NULL, `item_uuid` TEXT NOT NULL, `state` TEXT NOT NULL, `enqueued_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `operation_type`, `item_uuid`))")
        // Column order matters. Fixing google_id, state and operation_type leaves matching rows
        // ordered by enqueued_at in the index, with item_uuid as the last tiebreaker.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_operation_google_id_state_operation_type_enqueued_at_item_uuid` ON `sync_operation` (`google_id`, `state`, `operation_type`, `enqueued_at`, `item_uuid`)")
        // Same three-part key as sync_state. There is no index beyond the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_local_only_deletion` (`google_id` TEXT NOT NULL, `item_type` TEXT NOT NULL, `item_uuid` TEXT NOT NULL, `deleted_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `item_type`, `item_uuid`))")
        // One row per google_id. file_version is the nullable INTEGER here, so readers of the row
        // must allow a missing value. The other columns have no default except the rs_ and rl_
        // ones.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_legacy_baseline` (`google_id` TEXT NOT NULL, `file_id` TEXT NOT NULL, `file_version` INTEGER, `md5` TEXT NOT NULL, `modified_time` INTEGER NOT NULL, `identity_version` INTEGER NOT NULL, `pending_large_delete_fingerprint` TEXT NOT NULL, `published_native_revision` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`))")
        // path is part of the key instead of an item uuid. Two rows for the same account and
        // item_type must differ by path, while business_uuid values may repeat.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_legacy_identity` (`google_id` TEXT NOT NULL, `item_type` TEXT NOT NULL, `path` TEXT NOT NULL, `business_uuid` TEXT NOT NULL, `parent_business_uuid` TEXT NOT NULL, `move_hint` TEXT NOT NULL, `content_hash` TEXT NOT NULL, `rs_1` TEXT NOT NULL DEFAULT '', `rs_2` TEXT NOT NULL DEFAULT '', `rs_3` TEXT NOT NULL DEFAULT '', `rs_4` TEXT NOT NULL DEFAULT '', `rs_5` TEXT NOT NULL DEFAULT '', `rl_1` INTEGER NOT NULL DEFAULT 0, `rl_2` INTEGER NOT NULL DEFAULT 0, `rl_3` INTEGER NOT NULL DEFAULT 0, `rl_4` INTEGER NOT NULL DEFAULT 0, `rl_5` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`google_id`, `item_type`, `path`))")
        // room_master_table holds the schema identity that Room reads back on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps the table to a single row. The hash literal
        // must equal identityHash in the constructor, or the next open reports an identity
        // mismatch.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0f55399bc281b5e597eabb0acc35b383')")
    }

    /**
     * Room calls this when it rebuilds the database destructively. SQLite drops a table's indices
     * together with the table, so no DROP INDEX is needed. IF EXISTS lets it run against a
     * database where some tables were never created.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `sync_account`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_state`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_restored_document`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_snapshot_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_snapshot_blob`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_operation`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_local_only_deletion`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_legacy_baseline`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_legacy_identity`")
    }

    /**
     * No extra work after the tables are created. Every table, index and the hash row is already
     * handled in createAllTables.
     */
    override fun onCreate(connection: SQLiteConnection) = Unit

    /**
     * Runs on each open after creation or migration and after the schema has been accepted.
     */
    override fun onOpen(connection: SQLiteConnection) {
        // Registers the invalidation tracker on this connection, so Room can tell observers which
        // tables changed after writes.
        database.initInvalidationTracker(connection)
    }

    /**
     * Nothing is prepared before migrations run.
     */
    override fun onPreMigrate(connection: SQLiteConnection) = Unit

    /**
     * After migrations, removes the triggers Room uses to keep FTS tables in sync.
     */
    override fun onPostMigrate(connection: SQLiteConnection) = dropFtsSyncTriggers(connection)

    // Compares the expected schema of every table with the one read from the database.
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each TableInfo.Column takes the name, the declared type, whether it is NOT NULL, its
        // position in the primary key (0 means not in the key) and the default as SQL text. The
        // map is keyed by column name, so each table block repeats this pattern under its own
        // suffix.
        val _i = LinkedHashMap<String, TableInfo.Column>()
        // Position 1 with no other positive positions makes google_id the sole primary key, which
        // matches PRIMARY KEY(`google_id`) in the DDL.
        _i.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i.put("email", TableInfo.Column("email", "TEXT", true, 0, null, 1))
        _i.put("change_page_token", TableInfo.Column("change_page_token", "TEXT", true, 0, null, 1))
        // The default is compared as the SQL text "''", the quotes included, exactly as written in
        // the CREATE statement. Writing it differently here or there counts as a mismatch.
        _i.put("remote_generation_id", TableInfo.Column("remote_generation_id", "TEXT", true, 0, "''", 1))
        _i.put("pending_auto_backup_resume", TableInfo.Column("pending_auto_backup_resume", "INTEGER", true, 0, "0", 1))
        _i.put("pending_auto_restore_resume", TableInfo.Column("pending_auto_restore_resume", "INTEGER", true, 0, "0", 1))
        _i.put("pending_manual_backup_resume", TableInfo.Column("pending_manual_backup_resume", "INTEGER", true, 0, "0", 1))
        _i.put("pending_manual_restore_resume", TableInfo.Column("pending_manual_restore_resume", "INTEGER", true, 0, "0", 1))
        _i.put("pending_manual_bulk_restore_resume", TableInfo.Column("pending_manual_bulk_restore_resume", "INTEGER", true, 0, "0", 1))
        _i.put("last_backup_at", TableInfo.Column("last_backup_at", "INTEGER", true, 0, "0", 1))
        _i.put("last_restore_at", TableInfo.Column("last_restore_at", "INTEGER", true, 0, "0", 1))
        // A null default here matches a column declared without DEFAULT. Adding a DEFAULT to the
        // DDL alone would make validation fail.
        _i.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0, null, 1))
        _i.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        _i.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        // Both sets stay empty, so the database must report no foreign keys and no indices for
        // sync_account. Rows in the other tables are therefore not tied to sync_account by any
        // constraint.
        val _fk = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx = LinkedHashSet<TableInfo.Index>()
        val _e = TableInfo("sync_account", _i, _fk, _idx)
        // TableInfo.read queries SQLite's own description of the table on this connection, giving
        // a value of the same type that can be compared with _e.
        val _g = TableInfo.read(connection, "sync_account")
        // The method returns at the first table that differs, so the tables after it are not read.
        // The message names the table and entity class and prints both descriptions for
        // comparison.
        if (_e != _g) return RoomOpenDelegate.ValidationResult(false, "sync_account(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncAccount).\n Expected:\n$_e\n Found:\n$_g")

        val _i2 = LinkedHashMap<String, TableInfo.Column>()
        // Positions 1, 2 and 3 across google_id, item_type and item_uuid encode the composite key
        // in its declared order. Swapping two positions breaks the match with the DDL.
        _i2.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i2.put("item_type", TableInfo.Column("item_type", "TEXT", true, 2, null, 1))
        _i2.put("item_uuid", TableInfo.Column("item_uuid", "TEXT", true, 3, null, 1))
        _i2.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _i2.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, 1))
        _i2.put("local_edit_time", TableInfo.Column("local_edit_time", "INTEGER", true, 0, null, 1))
        _i2.put("remote_edit_time", TableInfo.Column("remote_edit_time", "INTEGER", true, 0, null, 1))
        _i2.put("message", TableInfo.Column("message", "TEXT", true, 0, null, 1))
        _i2.put("display_name", TableInfo.Column("display_name", "TEXT", true, 0, null, 1))
        _i2.put("page_count", TableInfo.Column("page_count", "INTEGER", true, 0, null, 1))
        _i2.put("locally_deleted", TableInfo.Column("locally_deleted", "INTEGER", true, 0, null, 1))
        _i2.put("cover_thumbnail_link", TableInfo.Column("cover_thumbnail_link", "TEXT", true, 0, null, 1))
        _i2.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        _i2.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i2.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i2.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i2.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i2.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i2.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i2.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i2.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i2.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i2.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk2 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx2 = LinkedHashSet<TableInfo.Index>()
        // The flag false marks the index as non-unique. Its name, column list and ASC orders must
        // match the CREATE INDEX statement exactly.
        _idx2.add(TableInfo.Index("index_sync_state_google_id_status", false, listOf("google_id", "status"), listOf("ASC", "ASC")))
        val _e2 = TableInfo("sync_state", _i2, _fk2, _idx2)
        val _g2 = TableInfo.read(connection, "sync_state")
        if (_e2 != _g2) return RoomOpenDelegate.ValidationResult(false, "sync_state(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncState).\n Expected:\n$_e2\n Found:\n$_g2")

        val _i3 = LinkedHashMap<String, TableInfo.Column>()
        _i3.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i3.put("doc_uuid", TableInfo.Column("doc_uuid", "TEXT", true, 2, null, 1))
        _i3.put("restored_at", TableInfo.Column("restored_at", "INTEGER", true, 0, null, 1))
        _i3.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i3.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i3.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i3.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i3.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i3.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i3.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i3.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i3.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i3.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk3 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx3 = LinkedHashSet<TableInfo.Index>()
        // Three ASC entries line up one to one with the three indexed columns. The two lists must
        // have the same length and order.
        _idx3.add(TableInfo.Index("index_sync_restored_document_google_id_restored_at_doc_uuid", false, listOf("google_id", "restored_at", "doc_uuid"), listOf("ASC", "ASC", "ASC")))
        val _e3 = TableInfo("sync_restored_document", _i3, _fk3, _idx3)
        val _g3 = TableInfo.read(connection, "sync_restored_document")
        if (_e3 != _g3) return RoomOpenDelegate.ValidationResult(false, "sync_restored_document(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncRestoredDocument).\n Expected:\n$_e3\n Found:\n$_g3")

        val _i4 = LinkedHashMap<String, TableInfo.Column>()
        _i4.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i4.put("item_type", TableInfo.Column("item_type", "TEXT", true, 2, null, 1))
        _i4.put("item_uuid", TableInfo.Column("item_uuid", "TEXT", true, 3, null, 1))
        _i4.put("drive_file_id", TableInfo.Column("drive_file_id", "TEXT", true, 0, null, 1))
        _i4.put("size_bytes", TableInfo.Column("size_bytes", "INTEGER", true, 0, null, 1))
        _i4.put("md5", TableInfo.Column("md5", "TEXT", true, 0, null, 1))
        _i4.put("remote_edit_time", TableInfo.Column("remote_edit_time", "INTEGER", true, 0, null, 1))
        _i4.put("payload_json", TableInfo.Column("payload_json", "TEXT", true, 0, null, 1))
        _i4.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i4.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i4.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i4.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i4.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i4.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i4.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i4.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i4.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i4.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk4 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx4 = LinkedHashSet<TableInfo.Index>()
        // true marks this index as UNIQUE, matching CREATE UNIQUE INDEX. A plain index of the same
        // name in the database would be reported as a mismatch.
        _idx4.add(TableInfo.Index("index_sync_snapshot_meta_google_id_drive_file_id", true, listOf("google_id", "drive_file_id"), listOf("ASC", "ASC")))
        val _e4 = TableInfo("sync_snapshot_meta", _i4, _fk4, _idx4)
        val _g4 = TableInfo.read(connection, "sync_snapshot_meta")
        if (_e4 != _g4) return RoomOpenDelegate.ValidationResult(false, "sync_snapshot_meta(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncSnapshotMeta).\n Expected:\n$_e4\n Found:\n$_g4")

        val _i5 = LinkedHashMap<String, TableInfo.Column>()
        _i5.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i5.put("drive_file_id", TableInfo.Column("drive_file_id", "TEXT", true, 2, null, 1))
        _i5.put("blob_type", TableInfo.Column("blob_type", "TEXT", true, 0, null, 1))
        _i5.put("size_bytes", TableInfo.Column("size_bytes", "INTEGER", true, 0, null, 1))
        _i5.put("md5", TableInfo.Column("md5", "TEXT", true, 0, null, 1))
        // false here means the column accepts NULL, matching `doc_uuid` TEXT with no NOT NULL in
        // the DDL. The same applies to page_uuid below.
        _i5.put("doc_uuid", TableInfo.Column("doc_uuid", "TEXT", false, 0, null, 1))
        _i5.put("page_uuid", TableInfo.Column("page_uuid", "TEXT", false, 0, null, 1))
        _i5.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i5.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i5.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i5.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i5.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i5.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i5.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i5.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i5.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i5.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk5 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx5 = LinkedHashSet<TableInfo.Index>()
        val _e5 = TableInfo("sync_snapshot_blob", _i5, _fk5, _idx5)
        val _g5 = TableInfo.read(connection, "sync_snapshot_blob")
        if (_e5 != _g5) return RoomOpenDelegate.ValidationResult(false, "sync_snapshot_blob(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncSnapshotBlob).\n Expected:\n$_e5\n Found:\n$_g5")

        val _i6 = LinkedHashMap<String, TableInfo.Column>()
        _i6.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i6.put("operation_type", TableInfo.Column("operation_type", "TEXT", true, 2, null, 1))
        _i6.put("item_uuid", TableInfo.Column("item_uuid", "TEXT", true, 3, null, 1))
        _i6.put("state", TableInfo.Column("state", "TEXT", true, 0, null, 1))
        _i6.put("enqueued_at", TableInfo.Column("enqueued_at", "INTEGER", true, 0, null, 1))
        _i6.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        _i6.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i6.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i6.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i6.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i6.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i6.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i6.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i6.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i6.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i6.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk6 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx6 = LinkedHashSet<TableInfo.Index>()
        // Five columns and five ASC orders, in the exact order of the CREATE INDEX statement for
        // sync_operation.
        _idx6.add(TableInfo.Index("index_sync_operation_google_id_state_operation_type_enqueued_at_item_uuid", false, listOf("google_id", "state", "operation_type", "enqueued_at", "item_uuid"), listOf("ASC", "ASC", "ASC", "ASC", "ASC")))
        val _e6 = TableInfo("sync_operation", _i6, _fk6, _idx6)
        val _g6 = TableInfo.read(connection, "sync_operation")
        if (_e6 != _g6) return RoomOpenDelegate.ValidationResult(false, "sync_operation(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncOperation).\n Expected:\n$_e6\n Found:\n$_g6")

        val _i7 = LinkedHashMap<String, TableInfo.Column>()
        _i7.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i7.put("item_type", TableInfo.Column("item_type", "TEXT", true, 2, null, 1))
        _i7.put("item_uuid", TableInfo.Column("item_uuid", "TEXT", true, 3, null, 1))
        _i7.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", true, 0, null, 1))
        _i7.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i7.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i7.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i7.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i7.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i7.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i7.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i7.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i7.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i7.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk7 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx7 = LinkedHashSet<TableInfo.Index>()
        val _e7 = TableInfo("sync_local_only_deletion", _i7, _fk7, _idx7)
        val _g7 = TableInfo.read(connection, "sync_local_only_deletion")
        if (_e7 != _g7) return RoomOpenDelegate.ValidationResult(false, "sync_local_only_deletion(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncLocalOnlyDeletion).\n Expected:\n$_e7\n Found:\n$_g7")

        val _i8 = LinkedHashMap<String, TableInfo.Column>()
        _i8.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i8.put("file_id", TableInfo.Column("file_id", "TEXT", true, 0, null, 1))
        // Nullable, like the DDL's `file_version` INTEGER without NOT NULL. It also has no
        // default.
        _i8.put("file_version", TableInfo.Column("file_version", "INTEGER", false, 0, null, 1))
        _i8.put("md5", TableInfo.Column("md5", "TEXT", true, 0, null, 1))
        _i8.put("modified_time", TableInfo.Column("modified_time", "INTEGER", true, 0, null, 1))
        _i8.put("identity_version", TableInfo.Column("identity_version", "INTEGER", true, 0, null, 1))
        _i8.put("pending_large_delete_fingerprint", TableInfo.Column("pending_large_delete_fingerprint", "TEXT", true, 0, null, 1))
        _i8.put("published_native_revision", TableInfo.Column("published_native_revision", "TEXT", true, 0, null, 1))
        _i8.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1))
        _i8.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i8.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i8.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i8.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i8.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i8.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i8.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i8.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i8.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i8.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk8 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx8 = LinkedHashSet<TableInfo.Index>()
        val _e8 = TableInfo("sync_legacy_baseline", _i8, _fk8, _idx8)
        val _g8 = TableInfo.read(connection, "sync_legacy_baseline")
        if (_e8 != _g8) return RoomOpenDelegate.ValidationResult(false, "sync_legacy_baseline(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncLegacyBaseline).\n Expected:\n$_e8\n Found:\n$_g8")

        val _i9 = LinkedHashMap<String, TableInfo.Column>()
        _i9.put("google_id", TableInfo.Column("google_id", "TEXT", true, 1, null, 1))
        _i9.put("item_type", TableInfo.Column("item_type", "TEXT", true, 2, null, 1))
        // path takes key position 3 where the other three-part keys use item_uuid. This mirrors
        // PRIMARY KEY(`google_id`, `item_type`, `path`).
        _i9.put("path", TableInfo.Column("path", "TEXT", true, 3, null, 1))
        _i9.put("business_uuid", TableInfo.Column("business_uuid", "TEXT", true, 0, null, 1))
        _i9.put("parent_business_uuid", TableInfo.Column("parent_business_uuid", "TEXT", true, 0, null, 1))
        _i9.put("move_hint", TableInfo.Column("move_hint", "TEXT", true, 0, null, 1))
        _i9.put("content_hash", TableInfo.Column("content_hash", "TEXT", true, 0, null, 1))
        _i9.put("rs_1", TableInfo.Column("rs_1", "TEXT", true, 0, "''", 1))
        _i9.put("rs_2", TableInfo.Column("rs_2", "TEXT", true, 0, "''", 1))
        _i9.put("rs_3", TableInfo.Column("rs_3", "TEXT", true, 0, "''", 1))
        _i9.put("rs_4", TableInfo.Column("rs_4", "TEXT", true, 0, "''", 1))
        _i9.put("rs_5", TableInfo.Column("rs_5", "TEXT", true, 0, "''", 1))
        _i9.put("rl_1", TableInfo.Column("rl_1", "INTEGER", true, 0, "0", 1))
        _i9.put("rl_2", TableInfo.Column("rl_2", "INTEGER", true, 0, "0", 1))
        _i9.put("rl_3", TableInfo.Column("rl_3", "INTEGER", true, 0, "0", 1))
        _i9.put("rl_4", TableInfo.Column("rl_4", "INTEGER", true, 0, "0", 1))
        _i9.put("rl_5", TableInfo.Column("rl_5", "INTEGER", true, 0, "0", 1))
        val _fk9 = LinkedHashSet<TableInfo.ForeignKey>()
        val _idx9 = LinkedHashSet<TableInfo.Index>()
        val _e9 = TableInfo("sync_legacy_identity", _i9, _fk9, _idx9)
        val _g9 = TableInfo.read(connection, "sync_legacy_identity")
        if (_e9 != _g9) return RoomOpenDelegate.ValidationResult(false, "sync_legacy_identity(pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.entity.SyncLegacyIdentity).\n Expected:\n$_e9\n Found:\n$_g9")
        // Reached only when all nine tables matched. The null message signals that there is
        // nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
