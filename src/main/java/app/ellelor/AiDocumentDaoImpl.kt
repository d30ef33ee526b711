/*
 * Stores AiDocument rows in the t_ai_doc table using Room's low-level adapter API. Three statement
 * adapters hold the SQL and bind an entity's fields to numbered parameters. Each public method
 * runs one of them inside performBlocking: writes run in a transaction and the single read runs
 * read-only. getAll finds columns by name, so it does not depend on column order, but the insert
 * and update binds depend strictly on the order of their column lists. The generic columns bl_4,
 * bs_2 and bs_5 carry named fields, and the read and write paths must keep that mapping identical.
 */
package app.ellelor

import ai.file.model.AiDocument
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import pagesetup.AppConstants
import pagesetup.PageOrientation
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
class AiDocumentDaoImpl(val database: RoomDatabase) : MelbeNoStore {
    val converters: DocTypeConverter = DocTypeConverter

    /**
     * Shared by insert, upsert and the lambdas in this package. Because it uses INSERT OR REPLACE,
     * a document whose id already exists overwrites that whole row instead of failing.
     */
    val insertAdapter: EntityInsertAdapter<AiDocument> =
        object : EntityInsertAdapter<AiDocument>() {
            // nullif(?, 0) turns a docId of 0 into NULL, so the database generates the id. For
            // example, a new document with docId 0 gets a fresh id, while one with docId 7
            // replaces row 7.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `t_ai_doc` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`pdfPageSizeType`,`pdfPageOrientationType`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_1`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                // Parameter numbers must match the column list in createQuery one to one. Adding a
                // column means changing the SQL and every index after it.
                statement.bindLong(1, entity.docId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                // A null pinnedTime is stored as SQL NULL, which getAll reads back as null.
                val pinnedTime: Long? = entity.pinnedTime
                if (pinnedTime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, pinnedTime)
                }
                // Enums are stored by constant name, so renaming a constant makes older rows fall
                // back to the defaults in getAll.
                val _tmp: String = entity.pdfPageSizeType.name
                statement.bindText(8, _tmp)
                val _tmp_1: String = entity.pdfPageOrientationType.name
                statement.bindText(9, _tmp_1)
                // The Int fields are widened to Long here and narrowed back with toInt when read.
                statement.bindLong(10, entity.backupInt1.toLong())
                statement.bindLong(11, entity.backupInt2.toLong())
                statement.bindLong(12, entity.backupInt3.toLong())
                statement.bindLong(13, entity.backupLong1)
                statement.bindLong(14, entity.backupLong2)
                statement.bindLong(15, entity.backupLong3)
                // The generic column bl_4 holds uploadTimestamp, and bs_2 and bs_5 below hold
                // docUuid and sharedTag, matching the reads in getAll.
                statement.bindLong(16, entity.uploadTimestamp)
                statement.bindText(17, entity.backupString1)
                statement.bindText(18, entity.docUuid)
                statement.bindText(19, entity.backupString3)
                statement.bindText(20, entity.backupString4)
                statement.bindText(21, entity.sharedTag)
                statement.bindText(22, entity.otherJson)
            }
        }

    val deleteAdapter: EntityDeleteOrUpdateAdapter<AiDocument> = AiDocumentDeleteAdapter()

    /**
     * Rewrites every column of the row whose id equals docId. With UPDATE OR ABORT, a constraint
     * failure aborts the statement; if no row has that id, nothing changes.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<AiDocument> =
        object : EntityDeleteOrUpdateAdapter<AiDocument>() {
            override fun createQuery(): String = "UPDATE OR ABORT `t_ai_doc` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`pdfPageSizeType` = ?,`pdfPageOrientationType` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_1` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                // Parameter 1 writes the id back unchanged, because parameter 23 selects the row
                // by the same docId.
                statement.bindLong(1, entity.docId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                val pinnedTime: Long? = entity.pinnedTime
                if (pinnedTime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, pinnedTime)
                }
                val _tmp: String = entity.pdfPageSizeType.name
                statement.bindText(8, _tmp)
                val _tmp_1: String = entity.pdfPageOrientationType.name
                statement.bindText(9, _tmp_1)
                statement.bindLong(10, entity.backupInt1.toLong())
                statement.bindLong(11, entity.backupInt2.toLong())
                statement.bindLong(12, entity.backupInt3.toLong())
                statement.bindLong(13, entity.backupLong1)
                statement.bindLong(14, entity.backupLong2)
                statement.bindLong(15, entity.backupLong3)
                statement.bindLong(16, entity.uploadTimestamp)
                statement.bindText(17, entity.backupString1)
                statement.bindText(18, entity.docUuid)
                statement.bindText(19, entity.backupString3)
                statement.bindText(20, entity.backupString4)
                statement.bindText(21, entity.sharedTag)
                statement.bindText(22, entity.otherJson)
                // Binds the WHERE placeholder. A docId of 0 matches no row written by the insert
                // adapter, because that adapter never stores 0 as an id.
                statement.bindLong(23, entity.docId)
            }
        }

    /**
     * Newest first by createTime. An unknown stored page size or orientation loads as A4 / AUTO.
     */
    override fun getAll(): List<AiDocument> {
        // Runs read-only and outside a transaction, and loads the whole table into memory at once.
        return performBlocking(database, true, false) { connection ->
            connection.prepare("SELECT * FROM t_ai_doc ORDER BY createTime DESC").use { statement ->
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val dirPathIndex = getColumnIndexOrThrow(statement, "dirPath")
                val fileNameIndex = getColumnIndexOrThrow(statement, "fileName")
                val displayNameIndex = getColumnIndexOrThrow(statement, "displayName")
                val createTimeIndex = getColumnIndexOrThrow(statement, "createTime")
                val lastEditTimeIndex = getColumnIndexOrThrow(statement, "lastEditTime")
                val pinnedTimeIndex = getColumnIndexOrThrow(statement, "pinnedTime")
                val pageSizeIndex = getColumnIndexOrThrow(statement, "pdfPageSizeType")
                val orientationIndex = getColumnIndexOrThrow(statement, "pdfPageOrientationType")
                val bi1Index = getColumnIndexOrThrow(statement, "bi_1")
                val bi2Index = getColumnIndexOrThrow(statement, "bi_2")
                val bi3Index = getColumnIndexOrThrow(statement, "bi_3")
                val bl1Index = getColumnIndexOrThrow(statement, "bl_1")
                val bl2Index = getColumnIndexOrThrow(statement, "bl_2")
                val bl3Index = getColumnIndexOrThrow(statement, "bl_3")
                val bl4Index = getColumnIndexOrThrow(statement, "bl_4")
                val bs1Index = getColumnIndexOrThrow(statement, "bs_1")
                val bs2Index = getColumnIndexOrThrow(statement, "bs_2")
                val bs3Index = getColumnIndexOrThrow(statement, "bs_3")
                val bs4Index = getColumnIndexOrThrow(statement, "bs_4")
                val bs5Index = getColumnIndexOrThrow(statement, "bs_5")
                val otherJsonIndex = getColumnIndexOrThrow(statement, "other_json")
                val list = ArrayList<AiDocument>()
                // step() moves forward one row at a time and returns false after the last, so an
                // empty table gives an empty list.
                while (statement.step()) {
                    val document = AiDocument()
                    document.docId = statement.getLong(idIndex)
                    document.dirPath = statement.getText(dirPathIndex)
                    document.fileName = statement.getText(fileNameIndex)
                    document.displayName = statement.getText(displayNameIndex)
                    document.createTime = statement.getLong(createTimeIndex)
                    document.lastEditTime = statement.getLong(lastEditTimeIndex)
                    // isNull is checked first because getLong on NULL yields 0 rather than null.
                    document.pinnedTime = if (statement.isNull(pinnedTimeIndex)) null else statement.getLong(pinnedTimeIndex)
                    // valueOf throws for any name that is not a constant. The catch logs the trace
                    // and uses the fallback, so one bad row does not fail the whole query.
                    document.pdfPageSizeType = try {
                        AppConstants.valueOf(statement.getText(pageSizeIndex))
                    } catch (exception: Throwable) {
                        exception.printStackTrace()
                        AppConstants.A4
                    }
                    document.pdfPageOrientationType = try {
                        PageOrientation.valueOf(statement.getText(orientationIndex))
                    } catch (exception: Throwable) {
                        exception.printStackTrace()
                        PageOrientation.AUTO
                    }
                    // toInt keeps only the low 32 bits, so a stored value above Int.MAX_VALUE
                    // comes back wrapped. Values written by the adapters round-trip unchanged.
                    document.backupInt1 = statement.getLong(bi1Index).toInt()
                    document.backupInt2 = statement.getLong(bi2Index).toInt()
                    document.backupInt3 = statement.getLong(bi3Index).toInt()
                    document.backupLong1 = statement.getLong(bl1Index)
                    document.backupLong2 = statement.getLong(bl2Index)
                    document.backupLong3 = statement.getLong(bl3Index)
                    document.uploadTimestamp = statement.getLong(bl4Index)
                    document.backupString1 = statement.getText(bs1Index)
                    document.docUuid = statement.getText(bs2Index)
                    document.backupString3 = statement.getText(bs3Index)
                    document.backupString4 = statement.getText(bs4Index)
                    document.sharedTag = statement.getText(bs5Index)
                    document.otherJson = statement.getText(otherJsonIndex)
                    list.add(document)
                }
                list
            }
        }
    }

    /**
     * Runs upsert on the given list. Each document is inserted or replaces the row with its id,
     * and the ids come back in list order.
     */
    override fun findByIds(ids: ArrayList<AiDocument>): List<Long> = upsert(ids)

    /**
     * All documents are written in one transaction, so a failure part-way rolls back the whole
     * batch.
     */
    override fun upsert(documents: List<AiDocument>): List<Long> {
        return performBlocking(database, false, true) { connection ->
            insertAdapter.insertAndReturnIdsList(connection, documents)
        }
    }

    /**
     * Deletes each document by its id in one transaction. Documents with no matching row are
     * skipped without error, and the count of affected rows is discarded.
     */
    override fun deleteAll(docs: ArrayList<AiDocument>) {
        performBlocking(database, false, true) { connection ->
            deleteAdapter.handleMultiple(connection, docs)
        }
    }

    /**
     * Returns the id of the inserted or replaced row; for docId 0 this is the newly generated id.
     */
    override fun insert(doc: AiDocument): Long {
        return performBlocking(database, false, true) { connection ->
            insertAdapter.insertAndReturnId(connection, doc)
        }
    }

    /**
     * Writes every field, so the caller must pass the complete document: any field left unset
     * overwrites the stored value.
     */
    override fun update(document: AiDocument) {
        performBlocking(database, false, true) { connection ->
            updateAdapter.handle(connection, document)
        }
    }

    override fun delete(doc: AiDocument) {
        performBlocking(database, false, true) { connection ->
            deleteAdapter.handle(connection, doc)
        }
    }

    /**
     * Binds only docId, so an entity that carries just the right id is enough to delete its row.
     */
    class AiDocumentDeleteAdapter : EntityDeleteOrUpdateAdapter<AiDocument>() {
        override fun createQuery(): String = "DELETE FROM `t_ai_doc` WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: AiDocument) {
            statement.bindLong(1, entity.docId)
        }
    }
}
