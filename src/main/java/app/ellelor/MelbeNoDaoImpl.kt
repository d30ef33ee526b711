/*
 * Keeps folder records (MelbeNo) in the t_ai_folder table through Room. An insert-or-replace
 * adapter, a delete-by-id adapter and a full-row update adapter hold the SQL. Each DAO method gets
 * a connection from performBlocking and passes it to one of these adapters or to a SELECT. The
 * adapters are public fields, and the call classes in this package use them to run the same
 * statements on a connection they are given. Writes run in a transaction and the full read does
 * not. Columns are read back by position, so the SELECT order, bind indexes and getter indexes
 * must change together.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

class MelbeNoDaoImpl(
    val database: RoomDatabase
) : MelbeNoDao {

    /**
     * With INSERT OR REPLACE, a folder whose id already exists replaces that row. nullif(?, 0)
     * sends an id of 0 as NULL so the database assigns a new key. Example: folderId 0 inserts a
     * fresh row, while folderId 12 overwrites row 12.
     */
    val insertAdapter: EntityInsertAdapter<MelbeNo> =
        object : EntityInsertAdapter<MelbeNo>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `t_ai_folder` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_1`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Bind order follows the column list: bs_1 holds backupString1, bs_2 holds folderUuid,
            // and bl_4 holds uploadTimestamp.
            override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
                statement.bindLong(1, entity.folderId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                // pinnedTime is nullable and is copied to a local so the null check can smart-cast
                // it. A null is stored as SQL NULL rather than 0.
                val pinnedTime = entity.pinnedTime
                if (pinnedTime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, pinnedTime)
                }
                // Int backup fields widen to Long here, and getAllFolders narrows them back with
                // toInt, keeping the low 32 bits.
                statement.bindLong(8, entity.backupInt1.toLong())
                statement.bindLong(9, entity.backupInt2.toLong())
                statement.bindLong(10, entity.backupInt3.toLong())
                statement.bindLong(11, entity.backupLong1)
                statement.bindLong(12, entity.backupLong2)
                statement.bindLong(13, entity.backupLong3)
                statement.bindLong(14, entity.uploadTimestamp)
                statement.bindText(15, entity.backupString1)
                statement.bindText(16, entity.folderUuid)
                statement.bindText(17, entity.backupString3)
                statement.bindText(18, entity.backupString4)
                statement.bindText(19, entity.backupString5)
                statement.bindText(20, entity.otherJson)
            }
        }

    /**
     * Deletes by folderId alone. Other fields are ignored, and an id with no row changes nothing.
     */
    val deleteAdapter: EntityDeleteOrUpdateAdapter<MelbeNo> =
        object : EntityDeleteOrUpdateAdapter<MelbeNo>() {
            override fun createQuery(): String =
                "DELETE FROM `t_ai_folder` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
                statement.bindLong(1, entity.folderId)
            }
        }

    /**
     * On a constraint conflict, UPDATE OR ABORT throws, which rolls back the transaction opened by
     * the calling method.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<MelbeNo> =
        object : EntityDeleteOrUpdateAdapter<MelbeNo>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `t_ai_folder` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_1` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"

            // Indexes 1 to 20 match the insert binder. Index 21 is the WHERE key and holds the
            // same folderId, so an update never moves a row to another id.
            override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
                statement.bindLong(1, entity.folderId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                val pinnedTime = entity.pinnedTime
                if (pinnedTime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, pinnedTime)
                }
                statement.bindLong(8, entity.backupInt1.toLong())
                statement.bindLong(9, entity.backupInt2.toLong())
                statement.bindLong(10, entity.backupInt3.toLong())
                statement.bindLong(11, entity.backupLong1)
                statement.bindLong(12, entity.backupLong2)
                statement.bindLong(13, entity.backupLong3)
                statement.bindLong(14, entity.uploadTimestamp)
                statement.bindText(15, entity.backupString1)
                statement.bindText(16, entity.folderUuid)
                statement.bindText(17, entity.backupString3)
                statement.bindText(18, entity.backupString4)
                statement.bindText(19, entity.backupString5)
                statement.bindText(20, entity.otherJson)
                statement.bindLong(21, entity.folderId)
            }
        }

    /**
     * Returns every folder, read-only and outside a transaction. There is no ORDER BY, so order is
     * not guaranteed, and an empty table gives an empty list.
     */
    override fun getAllFolders(): List<MelbeNo> {
        return performBlocking(
            db = database,
            isReadOnly = true,
            inTransaction = false
        ) { connection ->
            connection.prepare(
                "SELECT `t_ai_folder`.`id` AS `id`, `t_ai_folder`.`dirPath` AS `dirPath`, `t_ai_folder`.`fileName` AS `fileName`, `t_ai_folder`.`displayName` AS `displayName`, `t_ai_folder`.`createTime` AS `createTime`, `t_ai_folder`.`lastEditTime` AS `lastEditTime`, `t_ai_folder`.`pinnedTime` AS `pinnedTime`, `t_ai_folder`.`bi_1` AS `bi_1`, `t_ai_folder`.`bi_2` AS `bi_2`, `t_ai_folder`.`bi_3` AS `bi_3`, `t_ai_folder`.`bl_1` AS `bl_1`, `t_ai_folder`.`bl_2` AS `bl_2`, `t_ai_folder`.`bl_3` AS `bl_3`, `t_ai_folder`.`bl_4` AS `bl_4`, `t_ai_folder`.`bs_1` AS `bs_1`, `t_ai_folder`.`bs_2` AS `bs_2`, `t_ai_folder`.`bs_3` AS `bs_3`, `t_ai_folder`.`bs_4` AS `bs_4`, `t_ai_folder`.`bs_5` AS `bs_5`, `t_ai_folder`.`other_json` AS `other_json` FROM t_ai_folder"
            ).use { statement ->
                buildList {
                    // Each step() moves to the next row. use closes the statement when the loop
                    // ends or a getter throws.
                    while (statement.step()) {
                        // Getter indexes are the bind indexes minus one. isNull is checked first
                        // because getLong on a NULL column returns 0, which would turn an unpinned
                        // folder into one pinned at time 0.
                        add(
                            MelbeNo(
                                folderId = statement.getLong(0),
                                dirPath = statement.getText(1),
                                fileName = statement.getText(2),
                                displayName = statement.getText(3),
                                createTime = statement.getLong(4),
                                lastEditTime = statement.getLong(5),
                                pinnedTime = if (statement.isNull(6)) null else statement.getLong(6),
                                backupInt1 = statement.getLong(7).toInt(),
                                backupInt2 = statement.getLong(8).toInt(),
                                backupInt3 = statement.getLong(9).toInt(),
                                backupLong1 = statement.getLong(10),
                                backupLong2 = statement.getLong(11),
                                backupLong3 = statement.getLong(12),
                                uploadTimestamp = statement.getLong(13),
                                backupString1 = statement.getText(14),
                                folderUuid = statement.getText(15),
                                backupString3 = statement.getText(16),
                                backupString4 = statement.getText(17),
                                backupString5 = statement.getText(18),
                                otherJson = statement.getText(19)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Inserts or replaces all folders in one transaction and returns the row ids in list order, or
     * an empty list for an empty input.
     */
    override fun upsertFolders(folders: ArrayList<MelbeNo>): List<Long> {
        return performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            insertAdapter.insertAndReturnIdsList(connectionVar, folders)
        }
    }

    /**
     * Deletes the row for each folder's id in one transaction, so an exception from any delete
     * undoes the earlier ones.
     */
    override fun deleteFolders(folders: ArrayList<MelbeNo>) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            deleteAdapter.handleMultiple(connectionVar, folders)
            Unit
        }
    }

    /**
     * Writes every column of the folder over the row with the same id. The one-element loop
     * results in a single handle call.
     */
    override fun updateFolder(folder: MelbeNo) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            for (codebase_repo_roles_file_item in listOf(folder)) {
                updateAdapter.handle(connectionVar, codebase_repo_roles_file_item)
            }
            Unit
        }
    }

    /**
     * Returns the id of the inserted or replaced row. When folderId is 0, this is the new id the
     * database assigned.
     */
    override fun insertFolder(melbeNo: MelbeNo): Long {
        return performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            insertAdapter.insertAndReturnId(connectionVar, melbeNo)
        }
    }

    /**
     * Removes the row matching melbeNo.folderId; no other field of the object is used.
     */
    override fun deleteFolder(melbeNo: MelbeNo) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            deleteAdapter.handle(connectionVar, melbeNo)
            Unit
        }
    }
}
