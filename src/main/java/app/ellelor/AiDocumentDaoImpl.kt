package app.ellelor

import ai.file.model.AiDocument
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
class AiDocumentDaoImpl(val database: RoomDatabase) : MelbeNoStore {
    val converters: DocTypeConverter = DocTypeConverter()

    val insertAdapter: EntityInsertAdapter<AiDocument> =
        object : EntityInsertAdapter<AiDocument>() {
            // nullif(?, 0) turns a docId of 0 into NULL, so SQLite assigns a fresh rowid. A
            // nonzero id replaces any row already holding that id.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `t_ai_doc` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`pdfPageSizeType`,`pdfPageOrientationType`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_1`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Bind indexes must follow the column order in createQuery. For example,
            // uploadTimestamp goes to bl_4 (16), docUuid to bs_2 (18) and sharedTag to bs_5 (21).
            // Reordering either side silently stores values in the wrong columns.
            override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                statement.bindLong(1, entity.docId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                // A null pinnedTime is stored as SQL NULL rather than a number.
                val pinnedTime: Long? = entity.pinnedTime
                if (pinnedTime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, pinnedTime)
                }
                val _tmp: String = converters.fromEnum(entity.pdfPageSizeType)
                statement.bindText(8, _tmp)
                val _tmp_1: String = converters.fromEnum(entity.pdfPageOrientationType)
                statement.bindText(9, _tmp_1)
                statement.bindLong(10, entity.backupInt1)
                statement.bindLong(11, entity.backupInt2)
                statement.bindLong(12, entity.backupInt3)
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
            }
        }

    val deleteAdapter: EntityDeleteOrUpdateAdapter<AiDocument> = AiDocumentDeleteAdapter()

    val updateAdapter: EntityDeleteOrUpdateAdapter<AiDocument> =
        object : EntityDeleteOrUpdateAdapter<AiDocument>() {
            // OR ABORT makes a constraint violation fail this statement and leave the row
            // unchanged. Parameters 1 to 22 are the new values, and 23 selects the row by its
            // current id.
            override fun createQuery(): String = "UPDATE OR ABORT `t_ai_doc` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`pdfPageSizeType` = ?,`pdfPageOrientationType` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_1` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: AiDocument) {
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
                val _tmp: String = converters.fromEnum(entity.pdfPageSizeType)
                statement.bindText(8, _tmp)
                val _tmp_1: String = converters.fromEnum(entity.pdfPageOrientationType)
                statement.bindText(9, _tmp_1)
                statement.bindLong(10, entity.backupInt1)
                statement.bindLong(11, entity.backupInt2)
                statement.bindLong(12, entity.backupInt3)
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
                // Binding docId again here means the row's id itself is never changed by this
                // update.
                statement.bindLong(23, entity.docId)
            }
        }

    override fun getAll(): List<AiDocument> {
        // getAll runs read-only and outside a transaction. The write paths below pass true for the
        // transaction flag.
        return performBlocking(database, true, false, TaggedLambda(this, 0)) as List<AiDocument>
    }

    override fun findByIds(ids: ArrayList<AiDocument>): List<AiDocument> {
        return performBlocking(database, false, true, DocumentListQueryLambda(this, ids)) as List<AiDocument>
    }

    override fun deleteAll(docs: ArrayList<AiDocument>) {
        performBlocking(database, false, true, MelbeNoBulkAction(0, this, docs))
    }

    override fun insert(doc: AiDocument): Long {
        // The cast holds because branch 0 of DocumentQueryLambda returns the insert's row id.
        return performBlocking(database, false, true, DocumentQueryLambda(0, this, doc)) as Long
    }

    override fun delete(doc: AiDocument) {
        performBlocking(database, false, true, DocumentSyncLambda(0, this, doc))
    }

    class AiDocumentDeleteAdapter : EntityDeleteOrUpdateAdapter<AiDocument>() {
        override fun createQuery(): String = "DELETE FROM `t_ai_doc` WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: AiDocument) {
            statement.bindLong(1, entity.docId)
        }
    }
}
