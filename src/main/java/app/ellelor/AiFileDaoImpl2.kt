/*
 * Stores AiFile records in the t_ai_file table through Room. Three adapters hold the SQL for
 * insert-or-replace, delete-by-id and full-row update. Each DAO method gets a connection from
 * performBlocking and passes it to one adapter or to a SELECT. Every write method runs inside a
 * transaction, so if any statement in a batch throws, the whole batch is rolled back. Rows are
 * turned into AiFile by position, so the column order in the SELECT strings, the bind indexes and
 * the getter indexes must stay in step. Crop, filter and OCR data are stored as JSON text, and the
 * file type is stored as a name string.
 */
package app.ellelor

import ai.file.model.AiFile
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson

/**
 * Each method blocks the calling thread until its database work finishes.
 */
class AiFileDaoImpl2(
    val database: RoomDatabase
) : FileDao {

    /**
     * Converts between aiFileType and the text in column bs_1. Both binders and both readers use
     * it, so every name docTypeToName writes must be one that docTypeFromName accepts.
     */
    val typeConverters = DocTypeConverter
    /**
     * Used by insert, insertAll, upsert and findByIds. Because of INSERT OR REPLACE, a row whose
     * id already exists is deleted and written again rather than making the insert fail.
     */
    val insertAdapter: EntityInsertAdapter<AiFile> =
        object : EntityInsertAdapter<AiFile>() {
            // nullif(?, 0) turns an id of 0 into NULL, so the database assigns the key. Example:
            // fileId 0 inserts a fresh row and insertAndReturnId yields its new id, while fileId 7
            // overwrites row 7.
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `t_ai_file` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pageOrder`,`note`,`cropData`,`filterData`,`ocrResult`,`bs_1`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Bind indexes follow the column list above, not AiFile's field order. Several backup
            // columns carry named fields, so adding a column means changing the SQL, this binder,
            // the update binder and both readers together.
            override fun bind(statement: SQLiteStatement, entity: AiFile) {
                statement.bindLong(1, entity.fileId.toLong())
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                statement.bindLong(7, entity.pageOrder.toLong())
                statement.bindText(8, entity.note)
                // These three values are written as JSON text, and the readers decode them with
                // the matching parse and fromJson calls, so the two sides must agree on format.
                statement.bindText(9, CropDataUtils.toJson(entity.cropData))
                statement.bindText(10, FilterDataUtils.toJson(entity.filterData))
                statement.bindText(11, OcrResultJson.toJson(entity.ocrResult))
                // Column bs_1 holds the file type's name, not a backup string.
                statement.bindText(12, typeConverters.docTypeToName(entity.aiFileType))
                // Int fields widen to Long for SQLite integer binding, and the readers narrow them
                // back with toInt.
                statement.bindLong(13, entity.backupInt1.toLong())
                statement.bindLong(14, entity.backupInt2.toLong())
                statement.bindLong(15, entity.backupInt3.toLong())
                statement.bindLong(16, entity.backupLong1)
                statement.bindLong(17, entity.backupLong2)
                statement.bindLong(18, entity.backupLong3)
                // Column bl_4 stores uploadTimestamp.
                statement.bindLong(19, entity.uploadTimestamp)
                // Columns bs_2 through bs_5 hold the uuid, the result and origin file id strings,
                // and the experience tag, in that order.
                statement.bindText(20, entity.fileUuid)
                statement.bindText(21, entity.backupResultFileIdStr)
                statement.bindText(22, entity.backupOriginFileIdStr)
                statement.bindText(23, entity.experienceTag)
                statement.bindText(24, entity.otherJson)
            }
        }

    /**
     * Deletes by primary key only. Every other field of the passed entity is ignored, and an id
     * with no row deletes nothing.
     */
    val deleteAdapter: EntityDeleteOrUpdateAdapter<AiFile> =
        object : EntityDeleteOrUpdateAdapter<AiFile>() {
            override fun createQuery(): String =
                "DELETE FROM `t_ai_file` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: AiFile) {
                statement.bindLong(1, entity.fileId.toLong())
            }
        }

    /**
     * On a constraint conflict, UPDATE OR ABORT undoes this statement and throws. That exception
     * then rolls back the transaction opened by the calling DAO method.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<AiFile> =
        object : EntityDeleteOrUpdateAdapter<AiFile>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `t_ai_file` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pageOrder` = ?,`note` = ?,`cropData` = ?,`filterData` = ?,`ocrResult` = ?,`bs_1` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"

            // Indexes 1 to 24 mirror the insert binder exactly, and index 25 is the WHERE key.
            override fun bind(statement: SQLiteStatement, entity: AiFile) {
                statement.bindLong(1, entity.fileId.toLong())
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                statement.bindLong(7, entity.pageOrder.toLong())
                statement.bindText(8, entity.note)
                statement.bindText(9, CropDataUtils.toJson(entity.cropData))
                statement.bindText(10, FilterDataUtils.toJson(entity.filterData))
                statement.bindText(11, OcrResultJson.toJson(entity.ocrResult))
                statement.bindText(12, typeConverters.docTypeToName(entity.aiFileType))
                statement.bindLong(13, entity.backupInt1.toLong())
                statement.bindLong(14, entity.backupInt2.toLong())
                statement.bindLong(15, entity.backupInt3.toLong())
                statement.bindLong(16, entity.backupLong1)
                statement.bindLong(17, entity.backupLong2)
                statement.bindLong(18, entity.backupLong3)
                statement.bindLong(19, entity.uploadTimestamp)
                statement.bindText(20, entity.fileUuid)
                statement.bindText(21, entity.backupResultFileIdStr)
                statement.bindText(22, entity.backupOriginFileIdStr)
                statement.bindText(23, entity.experienceTag)
                statement.bindText(24, entity.otherJson)
                // The WHERE key is the same fileId as the one in SET, so the row keeps its id. An
                // entity whose id has no row updates nothing and raises no error.
                statement.bindLong(25, entity.fileId.toLong())
            }
        }

    /**
     * Returns every row sorted by pageOrder ascending, read in a read-only transaction. An empty
     * table yields an empty list.
     */
    override fun getAll(): List<AiFile> {
        return performBlocking(
            db = database,
            isReadOnly = true,
            inTransaction = true
        ) { connection ->
            connection.prepare(
                "SELECT `f`.`id` AS `f_id`, `f`.`dirPath` AS `f_dirPath`, `f`.`fileName` AS `f_fileName`, `f`.`displayName` AS `f_displayName`, `f`.`createTime` AS `f_createTime`, `f`.`lastEditTime` AS `f_lastEditTime`, `f`.`pageOrder` AS `f_pageOrder`, `f`.`note` AS `f_note`, `f`.`cropData` AS `f_cropData`, `f`.`filterData` AS `f_filterData`, `f`.`ocrResult` AS `f_ocrResult`, `f`.`bs_1` AS `f_bs_1`, `f`.`bi_1` AS `f_bi_1`, `f`.`bi_2` AS `f_bi_2`, `f`.`bi_3` AS `f_bi_3`, `f`.`bl_1` AS `f_bl_1`, `f`.`bl_2` AS `f_bl_2`, `f`.`bl_3` AS `f_bl_3`, `f`.`bl_4` AS `f_bl_4`, `f`.`bs_2` AS `f_bs_2`, `f`.`bs_3` AS `f_bs_3`, `f`.`bs_4` AS `f_bs_4`, `f`.`bs_5` AS `f_bs_5`, `f`.`other_json` AS `f_other_json` FROM t_ai_file f ORDER BY pageOrder ASC"
            ).use { statement ->
                buildList {
                    // step() returns false after the last row, which ends the loop. use closes the
                    // statement even if decoding a row throws.
                    while (statement.step()) {
                        // Indexes 0 to 23 follow the SELECT column order, which is the bind order
                        // minus one; for example, bs_1 at index 11 becomes aiFileType and bl_4 at
                        // index 18 becomes uploadTimestamp. toInt keeps only the low 32 bits, so a
                        // stored pageOrder of 2^32 + 5 reads back as 5.
                        add(
                            AiFile(
                                fileId = statement.getLong(0),
                                dirPath = statement.getText(1),
                                fileName = statement.getText(2),
                                displayName = statement.getText(3),
                                createTime = statement.getLong(4),
                                lastEditTime = statement.getLong(5),
                                pageOrder = statement.getLong(6).toInt(),
                                note = statement.getText(7),
                                cropData = CropDataUtils.parse(statement.getText(8)),
                                filterData = FilterDataUtils.parse(statement.getText(9)),
                                ocrResult = OcrResultJson.fromJson(statement.getText(10)),
                                aiFileType = typeConverters.docTypeFromName(statement.getText(11)),
                                backupInt1 = statement.getLong(12).toInt(),
                                backupInt2 = statement.getLong(13).toInt(),
                                backupInt3 = statement.getLong(14).toInt(),
                                backupLong1 = statement.getLong(15),
                                backupLong2 = statement.getLong(16),
                                backupLong3 = statement.getLong(17),
                                uploadTimestamp = statement.getLong(18),
                                fileUuid = statement.getText(19),
                                backupResultFileIdStr = statement.getText(20),
                                backupOriginFileIdStr = statement.getText(21),
                                experienceTag = statement.getText(22),
                                otherJson = statement.getText(23)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Inserts or replaces each file in one transaction and returns the row ids in list order. An
     * empty list returns an empty list.
     */
    override fun insertAll(aiFileList: ArrayList<AiFile>): List<Long> {
        return performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            insertAdapter.insertAndReturnIdsList(connectionVar, aiFileList)
        }
    }

    /**
     * Updates each entity by its own id inside one transaction, so a conflict on any of them
     * undoes the earlier updates too.
     */
    override fun updateAll(list: ArrayList<AiFile>) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            // handleMultiple returns the total number of changed rows, which this method discards.
            updateAdapter.handleMultiple(connectionVar, list)
            Unit
        }
    }

    /**
     * Removes only the row whose id equals aiFile.fileId.
     */
    override fun delete(
        aiFile: AiFile
    ) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            deleteAdapter.handle(connectionVar, aiFile)
            Unit
        }
    }

    /**
     * Removes the rows for all given files in one transaction. Files whose id has no row are
     * skipped without error.
     */
    override fun deleteAll(list: ArrayList<AiFile>) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            deleteAdapter.handleMultiple(connectionVar, list)
            Unit
        }
    }

    /**
     * The argument is bound as a LIKE pattern, so % and _ inside it act as wildcards, and ASCII
     * letters match regardless of case. A path with neither wildcard matches only equal text.
     * There is no ORDER BY, so unlike getAll the row order is not guaranteed. This read runs
     * outside a transaction.
     */
    override fun getByDirPath(dirPath: String): List<AiFile> {
        return performBlocking(
            db = database,
            isReadOnly = true,
            inTransaction = false
        ) { connection ->
            connection.prepare(
                "SELECT `f`.`id` AS `f_id`, `f`.`dirPath` AS `f_dirPath`, `f`.`fileName` AS `f_fileName`, `f`.`displayName` AS `f_displayName`, `f`.`createTime` AS `f_createTime`, `f`.`lastEditTime` AS `f_lastEditTime`, `f`.`pageOrder` AS `f_pageOrder`, `f`.`note` AS `f_note`, `f`.`cropData` AS `f_cropData`, `f`.`filterData` AS `f_filterData`, `f`.`ocrResult` AS `f_ocrResult`, `f`.`bs_1` AS `f_bs_1`, `f`.`bi_1` AS `f_bi_1`, `f`.`bi_2` AS `f_bi_2`, `f`.`bi_3` AS `f_bi_3`, `f`.`bl_1` AS `f_bl_1`, `f`.`bl_2` AS `f_bl_2`, `f`.`bl_3` AS `f_bl_3`, `f`.`bl_4` AS `f_bl_4`, `f`.`bs_2` AS `f_bs_2`, `f`.`bs_3` AS `f_bs_3`, `f`.`bs_4` AS `f_bs_4`, `f`.`bs_5` AS `f_bs_5`, `f`.`other_json` AS `f_other_json` FROM t_ai_file f WHERE dirPath LIKE ?"
            ).use { statement ->
                statement.bindText(1, dirPath)
                // Row decoding here duplicates getAll, so a change to the columns or converters
                // must be made in both places.
                buildList {
                    while (statement.step()) {
                        add(
                            AiFile(
                                fileId = statement.getLong(0),
                                dirPath = statement.getText(1),
                                fileName = statement.getText(2),
                                displayName = statement.getText(3),
                                createTime = statement.getLong(4),
                                lastEditTime = statement.getLong(5),
                                pageOrder = statement.getLong(6).toInt(),
                                note = statement.getText(7),
                                cropData = CropDataUtils.parse(statement.getText(8)),
                                filterData = FilterDataUtils.parse(statement.getText(9)),
                                ocrResult = OcrResultJson.fromJson(statement.getText(10)),
                                aiFileType = typeConverters.docTypeFromName(statement.getText(11)),
                                backupInt1 = statement.getLong(12).toInt(),
                                backupInt2 = statement.getLong(13).toInt(),
                                backupInt3 = statement.getLong(14).toInt(),
                                backupLong1 = statement.getLong(15),
                                backupLong2 = statement.getLong(16),
                                backupLong3 = statement.getLong(17),
                                uploadTimestamp = statement.getLong(18),
                                fileUuid = statement.getText(19),
                                backupResultFileIdStr = statement.getText(20),
                                backupOriginFileIdStr = statement.getText(21),
                                experienceTag = statement.getText(22),
                                otherJson = statement.getText(23)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Writes every column of one file over the row with the same id, inside a transaction.
     */
    override fun update(
        aiFile: AiFile
    ) {
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            // The one-element loop results in exactly one handle call for aiFile.
            for (codebase_repo_roles_file_item in listOf(aiFile)) {
                updateAdapter.handle(connectionVar, codebase_repo_roles_file_item)
            }
            Unit
        }
    }

    /**
     * Returns the row id of the inserted or replaced row. When fileId is 0, that is the newly
     * assigned id.
     */
    override fun insert(aiFile: AiFile): Long {
        return performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            val connectionVar = connection
            insertAdapter.insertAndReturnId(connectionVar, aiFile)
        }
    }

    /**
     * Inserts or replaces every row in one transaction and returns the ids in list order.
     */
    override fun upsert(files: List<AiFile>): List<Long> {
        // Accepts any List, where insertAll requires an ArrayList; the work done is otherwise the
        // same.
        return performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { connection ->
            insertAdapter.insertAndReturnIdsList(connection, files)
        }
    }

    /**
     * Performs a write rather than a read: it passes the files to upsert, which inserts or
     * replaces each one, and returns the resulting ids in list order.
     */
    override fun findByIds(files: List<AiFile>): List<Long> = upsert(files)
}
