/*
 * Describes to Room the schema of a version 2 database that holds the single table t_ai_file, and
 * the steps Room runs around opening it. On a fresh file Room calls createAllTables, which builds
 * the table and records the identity hash. On later opens onValidateSchema compares the declared
 * column layout with the one on disk and reports any mismatch as a failed validation. Before a
 * migration, FTS sync triggers are dropped, and every open ends by handing the connection to the
 * owning database's runOnOpen.
 */
package app.ellelor

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDeleteSyncDatabase_Impl

/**
 * The constructor passes schema version 2, the identity hash that createAllTables stores, and a
 * second hash that Room accepts as the legacy identity.
 */
class AiFileDatabaseCallback(val database: AppDeleteSyncDatabase_Impl) :
    RoomOpenDelegate(2, "412755095d8370d8dad712833677a706", "439418d7d74f2c3d14984f5280ddce68") {
    override fun createAllTables(connection: SQLiteConnection) {
        // Only cropData, filterData and ocrResult may be null. Any change here must be mirrored in
        // the column map in onValidateSchema, or a newly created file fails validation on open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `t_ai_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pageOrder` INTEGER NOT NULL, `note` TEXT NOT NULL, `cropData` TEXT, `filterData` TEXT, `ocrResult` TEXT, `bs_1` TEXT NOT NULL, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row at id 42. The stored value equals the first hash
        // given to the constructor, and Room compares against it on later opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '412755095d8370d8dad712833677a706')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Only the entity table is dropped; room_master_table stays in place.
        connection.execSQL("DROP TABLE IF EXISTS `t_ai_file`")
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        database.runOnOpen(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column takes a name, SQL type, not-null flag, primary-key position, default value
        // and origin. id is the only key column, at position 1, and no column declares a default.
        val _columnsTAiFile: MutableMap<String, TableInfo.Column> = mutableMapOf("id" to TableInfo.Column("id", "INTEGER", true, 1, null, 1), "dirPath" to TableInfo.Column("dirPath", "TEXT", true, 0, null, 1), "fileName" to TableInfo.Column("fileName", "TEXT", true, 0, null, 1), "displayName" to TableInfo.Column("displayName", "TEXT", true, 0, null, 1), "createTime" to TableInfo.Column("createTime", "INTEGER", true, 0, null, 1), "lastEditTime" to TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, 1), "pageOrder" to TableInfo.Column("pageOrder", "INTEGER", true, 0, null, 1), "note" to TableInfo.Column("note", "TEXT", true, 0, null, 1), "cropData" to TableInfo.Column("cropData", "TEXT", false, 0, null, 1), "filterData" to TableInfo.Column("filterData", "TEXT", false, 0, null, 1), "ocrResult" to TableInfo.Column("ocrResult", "TEXT", false, 0, null, 1), "bs_1" to TableInfo.Column("bs_1", "TEXT", true, 0, null, 1), "bi_1" to TableInfo.Column("bi_1", "INTEGER", true, 0, null, 1), "bi_2" to TableInfo.Column("bi_2", "INTEGER", true, 0, null, 1), "bi_3" to TableInfo.Column("bi_3", "INTEGER", true, 0, null, 1), "bl_1" to TableInfo.Column("bl_1", "INTEGER", true, 0, null, 1), "bl_2" to TableInfo.Column("bl_2", "INTEGER", true, 0, null, 1), "bl_3" to TableInfo.Column("bl_3", "INTEGER", true, 0, null, 1), "bl_4" to TableInfo.Column("bl_4", "INTEGER", true, 0, null, 1), "bs_2" to TableInfo.Column("bs_2", "TEXT", true, 0, null, 1), "bs_3" to TableInfo.Column("bs_3", "TEXT", true, 0, null, 1), "bs_4" to TableInfo.Column("bs_4", "TEXT", true, 0, null, 1), "bs_5" to TableInfo.Column("bs_5", "TEXT", true, 0, null, 1), "other_json" to TableInfo.Column("other_json", "TEXT", true, 0, null, 1))
        val _foreignKeysTAiFile: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        // No foreign keys or indices are expected, so an index present on disk alone is enough to
        // make the comparison below fail.
        val _indicesTAiFile: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoTAiFile: TableInfo = TableInfo("t_ai_file", _columnsTAiFile, _foreignKeysTAiFile, _indicesTAiFile)
        val _existingTAiFile: TableInfo = TableInfo.read(connection, "t_ai_file")
        // TableInfo equality covers columns, foreign keys and indices. On a mismatch the message
        // prints the expected and found layouts side by side.
        if (!_infoTAiFile.equals(_existingTAiFile)) {
            return RoomOpenDelegate.ValidationResult(false, "t_ai_file(pdf.scanner.scannerapp.free.pdfscanner.data.model.AiFile).\n Expected:\n" + _infoTAiFile + "\n" + " Found:\n" + _existingTAiFile)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
