/*
 * Maps AiDocument objects to rows of the t_ai_doc table through Room. Three statement adapters are
 * built once per instance and hold the SQL and the parameter binding for insert, delete and
 * update. Each public method hands a separate function object, built with this DAO, to
 * performBlocking. performBlocking runs that object against a database connection and blocks until
 * it returns, and each call chooses read-only or transactional mode. Insert and update bind the
 * same 22 fields to the same columns in the same order, so a change to one mapping belongs in
 * both.
 */
package app.ellelor

import ai.file.model.AiDocument
import app.click.ActionFunction
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

class AiDocumentDaoImpl2(
    val database: RoomDatabase,
    ) : AiDocumentDao {
    val converters= DocTypeConverter()
    /**
     * Used for inserts. INSERT OR REPLACE replaces a row whose id already exists instead of
     * failing on the constraint, so inserting a document with a known docId overwrites its stored
     * row.
     */
    val insertAdapter: EntityInsertAdapter<AiDocument> =
        object : EntityInsertAdapter<AiDocument>() {
            // nullif(?, 0) turns a docId of 0 into NULL, which leaves the id for the table to
            // assign instead of storing 0; for example docId 0 binds NULL, while docId 42 binds
            // 42.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `t_ai_doc` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`pdfPageSizeType`,`pdfPageOrientationType`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_1`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Parameter indexes follow the column list in createQuery one for one, so adding or
            // moving a column means renumbering every later bind call.
            protected override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                statement.bindLong(1, entity.docId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                // pinnedTime is nullable, so a missing value is written as SQL NULL rather than as
                // a number.
                val _tmpPinnedTime: Long? = entity.pinnedTime
                if (_tmpPinnedTime == null) statement.bindNull(7) else statement.bindLong(7, _tmpPinnedTime)
                // Enum fields are stored as their constant names, so renaming a constant changes
                // the text written to the row.
                statement.bindText(   8,     entity.pdfPageSizeType.name)
                statement.bindText(  9 ,  entity.pdfPageOrientationType.name)
                // The three Int fields are widened to Long because SQLite integers are bound
                // through bindLong.
                statement.bindLong(10, entity.backupInt1.toLong())
                statement.bindLong(11, entity.backupInt2.toLong())
                statement.bindLong(12, entity.backupInt3.toLong())
                statement.bindLong(13, entity.backupLong1)
                statement.bindLong(14, entity.backupLong2)
                statement.bindLong(15, entity.backupLong3)
                // Index 16 is the bl_4 column, and it carries uploadTimestamp rather than a fourth
                // backup long.
                statement.bindLong(16,  entity.uploadTimestamp)
                statement.bindText(17, entity.backupString1)
                // bs_2 holds docUuid and bs_5 (index 21) holds sharedTag, so these columns keep
                // their generic names while storing named fields.
                statement.bindText(18, entity.docUuid)
                statement.bindText(19, entity.backupString3)
                statement.bindText(20, entity.backupString4)
                statement.bindText(21    ,entity.sharedTag)
                statement.bindText(22    ,entity.otherJson)


            }
        }

    /**
     * Deletes by primary key only and ignores every other field of the passed document, so a stale
     * copy with the right docId still removes the row.
     */
    val deleteAdapter: EntityDeleteOrUpdateAdapter<AiDocument> =
        object : EntityDeleteOrUpdateAdapter<AiDocument>() {
            protected override fun createQuery(): String =
                "DELETE FROM `t_ai_doc` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                statement.bindLong(1, entity.docId)
            }
        }

    val updateAdapter: EntityDeleteOrUpdateAdapter<AiDocument> =
        object : EntityDeleteOrUpdateAdapter<AiDocument>() {
            // UPDATE OR ABORT backs out this statement on a constraint violation. WHERE id = ?
            // selects the row, and id is also reassigned in the SET list.
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `t_ai_doc` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`pdfPageSizeType` = ?,`pdfPageOrientationType` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_1` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AiDocument) {
                statement.bindLong(1, entity.docId)
                statement.bindText(2, entity.dirPath)
                statement.bindText(3, entity.fileName)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.createTime)
                statement.bindLong(6, entity.lastEditTime)
                val _tmpPinnedTime: Long? = entity.pinnedTime
                if (_tmpPinnedTime == null) statement.bindNull(7) else statement.bindLong(7, _tmpPinnedTime)
                statement.bindText(8, entity.pdfPageSizeType.name)
                statement.bindText(9, entity.pdfPageOrientationType.name)
                statement.bindLong(10, entity.backupInt1.toLong())
                statement.bindLong(11, entity.backupInt2.toLong())
                statement.bindLong(12, entity.backupInt3.toLong())

                statement.bindLong(13, entity.backupLong1)
                statement.bindLong(14, entity.backupLong2)
                statement.bindLong(15, entity.backupLong3)
                statement.bindLong(16,entity.uploadTimestamp)

                statement.bindText(17, entity.backupString1)
                statement.bindText(18, entity.docUuid)
                statement.bindText(19,entity.backupString3)
                statement.bindText(20,entity.backupString4)
                statement.bindText(21, entity.sharedTag)
                statement.bindText(22,     entity.otherJson )

                // The 23rd parameter feeds the WHERE clause. Binding docId here as well as at
                // index 1 matches the row and leaves its id unchanged.
                statement.bindLong(23, entity.docId)
            }
        }

    /**
     * Runs read-only and outside a transaction. The row reading is done by CaseFunction, which
     * receives this DAO and 0, and its untyped result is cast back to a list.
     */
    public override fun getAll(): List<AiDocument> = performBlocking(db = database, isReadOnly = true, inTransaction = false,   CaseFunction(
            this, 0
        )  as Function1<SQLiteConnection, List<AiDocument>>
    ) as List<AiDocument>


    /**
     * Runs on a writable connection inside a transaction, with ViewRemoveAction doing the work on
     * doc_ids.
     */
    public override fun findByIds(doc_ids: ArrayList<*>): List<AiDocument> = performBlocking(db = database, isReadOnly = false, inTransaction = true, ViewRemoveAction(
            0, this, doc_ids
        )  as Function1<SQLiteConnection, List<AiDocument>>
    ) as List<AiDocument>



    /**
     * PairedAction processes the whole list inside one transaction, so an exception partway rolls
     * back every change made by the call.
     */
    public override fun deleteAll(aiDocumentList: ArrayList<AiDocument>): Unit {
        return performBlocking(db = database, isReadOnly =false, inTransaction = true, PairedAction(
            0,this,aiDocumentList ) as Function1<SQLiteConnection, Unit>
          )
    }


    /**
     * Returns the Long produced by ActionFunction, built with kind 1; the cast throws if that
     * function returns anything else.
     */
    public override fun insert(document: AiDocument): Long = performBlocking(db = database, isReadOnly =false, inTransaction = true, ActionFunction(
            1,   this,   document
        )  as Function1<SQLiteConnection, Long>
    ) as Long

    /**
     * Deletion runs inside a transaction through EntryWriteAction, which is given this DAO and the
     * document.
     */
    public override fun delete(aiDocument: AiDocument): Unit  {
        return performBlocking(db = database, isReadOnly =false, inTransaction = true, EntryWriteAction(
           this,  aiDocument
        ) as Function1<SQLiteConnection, Unit>)
    }


}
