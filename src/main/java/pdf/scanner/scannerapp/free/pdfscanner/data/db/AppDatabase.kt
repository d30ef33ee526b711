/*
 * Defines the app's main Room database, which exposes one DAO getter per table group, and a
 * process-wide singleton that opens the file data_db. getInstance builds the database on its first
 * call and returns that same object afterwards. Room finds the AppDatabase_Impl implementation
 * from the class passed to the builder. The companion also holds the schema upgrade from version 8
 * to 9, which rebuilds t_ai_folder, t_ai_doc and t_ai_file with extra columns and copies their
 * existing rows.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import app.ellelor.MelbeNoDao
import app.ellelor.MelbeNoStore
import app.ellelor.FileDao
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class AppDatabase : RoomDatabase() {

    /**
     * Implemented in AppDatabase_Impl, where each of these getters returns one lazily built
     * instance, so repeated calls share the same object.
     */
    abstract fun getFolderDao(): MelbeNoDao

    abstract fun getDocDao(): MelbeNoStore

    abstract fun getFileDao(): FileDao


    companion object {

        /**
         * Volatile so that a database stored by one thread is seen by the unlocked first read in
         * getInstance on another thread.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Room runs this only when it opens a file whose stored version is 8 and the target
         * version reaches 9. Each table goes through the same four steps: create a _new table,
         * copy the rows in, drop the old table, then rename the new one. Copying before dropping
         * is what keeps the data, and renaming last restores the name the DAOs query.
         */
        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // rebuild t_ai_folder with the extra bi/bl/bs/other_json columns
                database.execSQL(
                    "CREATE TABLE t_ai_folder_new (" +
                            "id INTEGER NOT NULL DEFAULT 0, " +
                            "dirPath TEXT NOT NULL DEFAULT \"\", " +
                            "fileName TEXT NOT NULL DEFAULT \"\", " +
                            "displayName TEXT NOT NULL DEFAULT \"\", " +
                            "createTime INTEGER NOT NULL DEFAULT 0, " +
                            "lastEditTime INTEGER NOT NULL DEFAULT 0, " +
                            "pinnedTime INTEGER DEFAULT NULL, " +

                            "bi_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_3 INTEGER NOT NULL DEFAULT 0, " +

                            "bl_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_3 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_4 INTEGER NOT NULL DEFAULT 0, " +

                            "bs_1 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_2 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_3 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_4 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_5 TEXT NOT NULL DEFAULT \"\", " +

                            "other_json TEXT NOT NULL DEFAULT \"\", " +

                            "PRIMARY KEY(id)" +
                            ")"
                )

                // Only columns that existed before are listed, so each copied row takes the new
                // columns' defaults. For example, bi_1 and bl_1 become 0, and bs_1 and other_json
                // become empty strings. If the old table lacks any listed column, this statement
                // throws and the upgrade fails.
                database.execSQL(
                    "INSERT INTO t_ai_folder_new (id, dirPath, fileName, displayName, createTime, lastEditTime, pinnedTime) " +
                            "SELECT id, dirPath, fileName, displayName, createTime, lastEditTime, pinnedTime FROM t_ai_folder"
                )

                // Must follow the copy; dropping first would lose every folder row.
                database.execSQL("DROP TABLE t_ai_folder")
                database.execSQL("ALTER TABLE t_ai_folder_new RENAME TO t_ai_folder")




                // rebuild t_ai_doc with the extra bi/bl/bs/other_json columns
                database.execSQL(
                    "CREATE TABLE t_ai_doc_new (" +
                            "id INTEGER NOT NULL DEFAULT 0, " +
                            "dirPath TEXT NOT NULL DEFAULT \"\", " +
                            "fileName TEXT NOT NULL DEFAULT \"\", " +
                            "displayName TEXT NOT NULL DEFAULT \"\", " +
                            "createTime INTEGER NOT NULL DEFAULT 0, " +
                            "lastEditTime INTEGER NOT NULL DEFAULT 0, " +
                            "pinnedTime INTEGER DEFAULT NULL, " +

                            "pdfPageSizeType TEXT NOT NULL DEFAULT \"\", " +
                            "pdfPageOrientationType TEXT NOT NULL DEFAULT \"\",  " +



                            "bi_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_3 INTEGER NOT NULL DEFAULT 0, " +

                            "bl_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_3 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_4 INTEGER NOT NULL DEFAULT 0, " +

                            "bs_1 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_2 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_3 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_4 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_5 TEXT NOT NULL DEFAULT \"\", " +

                            "other_json TEXT NOT NULL DEFAULT \"\", " +

                            "PRIMARY KEY(id)" +
                            ")"
                )

                // The same copy as for folders, plus the two page-setting columns that documents
                // already had.
                database.execSQL(
                    "INSERT INTO t_ai_doc_new (id, dirPath, fileName, displayName, createTime, lastEditTime, pinnedTime, pdfPageSizeType, pdfPageOrientationType) " +
                            "SELECT id, dirPath, fileName, displayName, createTime, lastEditTime, pinnedTime, pdfPageSizeType, pdfPageOrientationType FROM t_ai_doc"
                )

                database.execSQL("DROP TABLE t_ai_doc")
                database.execSQL("ALTER TABLE t_ai_doc_new RENAME TO t_ai_doc")



                // rebuild t_ai_file with the extra bi/bl/bs/other_json columns
                database.execSQL(
                    "CREATE TABLE t_ai_file_new (" +
                            "id INTEGER NOT NULL DEFAULT 0, " +
                            "dirPath TEXT NOT NULL DEFAULT \"\", " +
                            "fileName TEXT NOT NULL DEFAULT \"\", " +
                            "displayName TEXT NOT NULL DEFAULT \"\", " +
                            "createTime INTEGER NOT NULL DEFAULT 0, " +
                            "lastEditTime INTEGER NOT NULL DEFAULT 0, " +
                            "pageOrder INTEGER NOT NULL DEFAULT ${Int.MAX_VALUE}, " +

                            "note TEXT NOT NULL DEFAULT \"\", " +
                            "cropData TEXT DEFAULT NULL, " +
                            "filterData TEXT DEFAULT NULL, " +
                            "ocrResult TEXT DEFAULT NULL, " +

                            "bi_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bi_3 INTEGER NOT NULL DEFAULT 0, " +

                            "bl_1 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_2 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_3 INTEGER NOT NULL DEFAULT 0, " +
                            "bl_4 INTEGER NOT NULL DEFAULT 0, " +

                            "bs_1 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_2 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_3 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_4 TEXT NOT NULL DEFAULT \"\", " +
                            "bs_5 TEXT NOT NULL DEFAULT \"\", " +

                            "other_json TEXT NOT NULL DEFAULT \"\", " +

                            "PRIMARY KEY(id)" +
                            ")"
                )

                // Existing pageOrder values are copied unchanged; the Int.MAX_VALUE default
                // (2147483647) only fills rows inserted later without a pageOrder. The nullable
                // cropData, filterData and ocrResult columns keep their nulls.
                database.execSQL(
                    "INSERT INTO t_ai_file_new (id, dirPath, fileName, displayName, createTime, lastEditTime, pageOrder, note, cropData, filterData, ocrResult) " +
                            "SELECT id, dirPath, fileName, displayName, createTime, lastEditTime, pageOrder, note, cropData, filterData, ocrResult FROM t_ai_file"
                )

                database.execSQL("DROP TABLE t_ai_file")
                database.execSQL("ALTER TABLE t_ai_file_new RENAME TO t_ai_file")
            }
        }


        /**
         * Double-checked locking: the first null check skips the lock once an instance exists. The
         * second check, inside synchronized on the companion, stops two threads that both saw null
         * from building two databases. The application context is used so the singleton does not
         * hold on to the caller's context.
         */
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // An upgrade with no registered path, such as from version 7, makes Room recreate
                // the tables empty instead of failing; the false argument limits that drop to the
                // tables Room manages. allowMainThreadQueries turns off Room's check that throws
                // when a query runs on the main thread.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "data_db"
                ).addMigrations(MIGRATION_8_9).fallbackToDestructiveMigration(false)
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
        }

    }
}
