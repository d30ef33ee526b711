/*
 * Defines, checks and rebuilds the SQLite schema of three tables, `t_ai_folder`, `t_ai_doc` and
 * `t_ai_file`, for a Room database whose implementation is `AppDatabase_Impl`. Room calls the
 * delegate at fixed points of opening a database. On a fresh file it runs `createAllTables`, then
 * `onCreate`. On an upgrade it runs `onPreMigrate`, then the migrations, then `onPostMigrate`. On
 * every open it runs `onValidateSchema` and `onOpen`. The SQL in `createAllTables` and the
 * expected column maps in `onValidateSchema` describe the same tables, so a change to one must be
 * matched in the other, along with the schema version and identity hash passed to the superclass.
 */
package app.ellelor

import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegate.ValidationResult
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection as SqlDatabase
import androidx.sqlite.execSQL
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase_Impl

/**
 * Passes Room the schema version 9 and two hash strings. The first string is also the value
 * written into `room_master_table` by `createAllTables`, and Room compares the stored value with
 * it when it opens an existing file. `database` is kept only so `onOpen` can hand the connection
 * back to it.
 */
class AiSchemaOpenDelegate(
    val database: AppDatabase_Impl,
) : RoomOpenDelegate(9, "a4fab9b25b519a7e0d1b98d9c943f57c", "c8d099d5f3e0bf729bc30940f705dc5e") {
    /**
     * Runs only for a database file that has no schema yet. `IF NOT EXISTS` makes each statement a
     * no-op if its table is already present, so a repeated call does not fail.
     */
    public override fun createAllTables(connection: SqlDatabase) {
        // Creates 20 columns: the id, the path and name fields, three times, a nullable
        // `pinnedTime`, and the `bi_`, `bl_`, `bs_` and `other_json` columns. Every column except
        // `pinnedTime` is `NOT NULL`.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `t_ai_folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
        // Repeats the folder layout and adds the two `pdfPage...Type` text columns after
        // `pinnedTime`, for 22 columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `t_ai_doc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `pdfPageSizeType` TEXT NOT NULL, `pdfPageOrientationType` TEXT NOT NULL, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
        // Lists `bs_1` before `bi_1`, unlike the other two tables, and has no `pinnedTime`. Its 24
        // columns include three nullable text columns: `cropData`, `filterData` and `ocrResult`.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `t_ai_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pageOrder` INTEGER NOT NULL, `note` TEXT NOT NULL, `cropData` TEXT, `filterData` TEXT, `ocrResult` TEXT, `bs_1` TEXT NOT NULL, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
        // Room keeps the schema identity in this bookkeeping table, which holds one row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // `INSERT OR REPLACE` on the fixed key 42 overwrites any earlier hash, so the table never
        // holds more than that single row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4fab9b25b519a7e0d1b98d9c943f57c')")
    }

    /**
     * Drops the three data tables, each guarded by `IF EXISTS` so an absent table is skipped.
     * `room_master_table` is left in place.
     */
    public override fun dropAllTables(connection: SqlDatabase) {
        connection.execSQL("DROP TABLE IF EXISTS `t_ai_folder`")
        connection.execSQL("DROP TABLE IF EXISTS `t_ai_doc`")
        connection.execSQL("DROP TABLE IF EXISTS `t_ai_file`")
    }

    /**
     * Left empty, so creating a new file runs no extra steps after `createAllTables`.
     */
    public override fun onCreate(connection: SqlDatabase) {

    }

    /**
     * Runs after validation has passed. It gives the open connection to the database object, which
     * carries out its own open-time work.
     */
    public override fun onOpen(connection: SqlDatabase) {
        database.runOnOpen(connection)
    }

    /**
     * Left empty, so nothing runs before migrations.
     */
    public override fun onPreMigrate(connection: SqlDatabase) {
    }

    /**
     * After migrations, removes the content-sync triggers that Room keeps for full-text-search
     * tables.
     */
    public override fun onPostMigrate(connection: SqlDatabase) {
        dropFtsSyncTriggers(connection)
    }

    /**
     * Checks the three tables in a fixed order: folder, doc, file. It returns at the first
     * mismatch, so the failure message names only that table. For each table it builds the
     * expected `TableInfo`, reads the real one from the connection, and compares the two. The
     * result is valid only when all three match.
     */
    public override fun onValidateSchema(connection: SqlDatabase): ValidationResult {
        // `TableInfo.Column` arguments are: name, declared type, not-null flag, primary-key
        // position, default value and origin. For example, `id` is `"INTEGER", true, 1`, meaning
        // it is not null and is the first and only primary-key column. Every other column has
        // position 0.
        val _columnsTMelbeNo: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsTMelbeNo.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("dirPath", TableInfo.Column("dirPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("lastEditTime", TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // `false` here matches `pinnedTime` being the only nullable column in the folder table's
        // `CREATE` statement. If the SQL and this flag disagree, validation fails.
        _columnsTMelbeNo.put("pinnedTime", TableInfo.Column("pinnedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bi_1", TableInfo.Column("bi_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bi_2", TableInfo.Column("bi_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bi_3", TableInfo.Column("bi_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bl_1", TableInfo.Column("bl_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bl_2", TableInfo.Column("bl_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bl_3", TableInfo.Column("bl_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bl_4", TableInfo.Column("bl_4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bs_1", TableInfo.Column("bs_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bs_2", TableInfo.Column("bs_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bs_3", TableInfo.Column("bs_3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bs_4", TableInfo.Column("bs_4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("bs_5", TableInfo.Column("bs_5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTMelbeNo.put("other_json", TableInfo.Column("other_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty, so the expected table declares no foreign keys and no indices.
        val _foreignKeysTMelbeNo: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesTMelbeNo: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        val _infoTMelbeNo: TableInfo = TableInfo("t_ai_folder", _columnsTMelbeNo, _foreignKeysTMelbeNo, _indicesTMelbeNo)
        // Reads the live columns, foreign keys and indices of `t_ai_folder` from the open
        // connection.
        val _existingTMelbeNo: TableInfo = TableInfo.read(connection, "t_ai_folder")
        // A failed comparison here means the file's schema no longer matches these definitions.
        // Room does not open the database in that state.
        if (!_infoTMelbeNo.equals(_existingTMelbeNo)) {
            // The message gives the table name, the entity class `MelbeNo` and both schemas
            // printed one after the other, so the differing column can be found by comparing the
            // `Expected` and `Found` blocks.
            return ValidationResult(false, "t_ai_folder(pdf.scanner.scannerapp.free.pdfscanner.data.model.MelbeNo).\n"
                    + " Expected:\n" + _infoTMelbeNo + "\n"
                    + " Found:\n" + _existingTMelbeNo)
        }
        // Builds the expected schema for `t_ai_doc` the same way. Its entity, as the failure
        // message below shows, is `AiDocument`.
        val _columnsTElleLor: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsTElleLor.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("dirPath", TableInfo.Column("dirPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("lastEditTime", TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("pinnedTime", TableInfo.Column("pinnedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // These two columns are the only ones `t_ai_doc` has that `t_ai_folder` lacks. Both are
        // `TEXT NOT NULL`, as in `createAllTables`.
        _columnsTElleLor.put("pdfPageSizeType", TableInfo.Column("pdfPageSizeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("pdfPageOrientationType", TableInfo.Column("pdfPageOrientationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bi_1", TableInfo.Column("bi_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bi_2", TableInfo.Column("bi_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bi_3", TableInfo.Column("bi_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bl_1", TableInfo.Column("bl_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bl_2", TableInfo.Column("bl_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bl_3", TableInfo.Column("bl_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bl_4", TableInfo.Column("bl_4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bs_1", TableInfo.Column("bs_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bs_2", TableInfo.Column("bs_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bs_3", TableInfo.Column("bs_3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bs_4", TableInfo.Column("bs_4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("bs_5", TableInfo.Column("bs_5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTElleLor.put("other_json", TableInfo.Column("other_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTElleLor: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesTElleLor: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        val _infoTElleLor: TableInfo = TableInfo("t_ai_doc", _columnsTElleLor, _foreignKeysTElleLor, _indicesTElleLor)
        val _existingTElleLor: TableInfo = TableInfo.read(connection, "t_ai_doc")
        // A mismatch returns at this point, so `t_ai_file` is not checked at all unless both
        // earlier tables matched.
        if (!_infoTElleLor.equals(_existingTElleLor)) {
            return ValidationResult(false, "t_ai_doc(pdf.scanner.scannerapp.free.pdfscanner.data.model.AiDocument).\n"
                    + " Expected:\n" + _infoTElleLor + "\n"
                    + " Found:\n" + _existingTElleLor)
        }
        // Builds the expected schema for `t_ai_file`, whose entity is `AiFile`. It has no
        // `pinnedTime` column. Instead it has `pageOrder`, `note` and the three nullable text
        // columns.
        val _columnsTAiFile: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsTAiFile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("dirPath", TableInfo.Column("dirPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("lastEditTime", TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("pageOrder", TableInfo.Column("pageOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // `cropData`, `filterData` and `ocrResult` are the only columns in this table with `false`
        // for not-null. This matches their lack of `NOT NULL` in `createAllTables`.
        _columnsTAiFile.put("cropData", TableInfo.Column("cropData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("filterData", TableInfo.Column("filterData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("ocrResult", TableInfo.Column("ocrResult", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // `bs_1` sits between `ocrResult` and `bi_1` in this map, the same position it has in the
        // `CREATE TABLE` statement for this table.
        _columnsTAiFile.put("bs_1", TableInfo.Column("bs_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bi_1", TableInfo.Column("bi_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bi_2", TableInfo.Column("bi_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bi_3", TableInfo.Column("bi_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bl_1", TableInfo.Column("bl_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bl_2", TableInfo.Column("bl_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bl_3", TableInfo.Column("bl_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bl_4", TableInfo.Column("bl_4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bs_2", TableInfo.Column("bs_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bs_3", TableInfo.Column("bs_3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bs_4", TableInfo.Column("bs_4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("bs_5", TableInfo.Column("bs_5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTAiFile.put("other_json", TableInfo.Column("other_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTAiFile: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesTAiFile: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        val _infoTAiFile: TableInfo = TableInfo("t_ai_file", _columnsTAiFile, _foreignKeysTAiFile, _indicesTAiFile)
        val _existingTAiFile: TableInfo = TableInfo.read(connection, "t_ai_file")
        // This is the last of the three checks. A mismatch returns the details for `t_ai_file`
        // only.
        if (!_infoTAiFile.equals(_existingTAiFile)) {
            return ValidationResult(false, "t_ai_file(pdf.scanner.scannerapp.free.pdfscanner.data.model.AiFile).\n"
                    + " Expected:\n" + _infoTAiFile + "\n"
                    + " Found:\n" + _existingTAiFile)
        }
        // Reached only when all three tables matched. A `null` message goes with the successful
        // result.
        return ValidationResult(true, null)
    }
}
