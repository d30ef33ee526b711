/*
 * Describes the layout of three tables, t_ai_folder, t_ai_doc and t_ai_file, for a database whose
 * version is given as 9 in the superclass call. Method a issues a CREATE TABLE for each table and
 * writes the identity hash row, and b issues DROP statements for the same three tables. Method g
 * builds the expected shape of each table in code, reads the actual shape from the connection and
 * reports the first difference. The column lists in a and g describe the same tables, so any
 * column edit must be made in both.
 */
package app.ellelor

import app.util.Strings
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppCacheDatabase_Impl

/** Schema delegate for AppCacheDatabase (version 9). */
class AppCacheSchemaDelegate(val database: AppCacheDatabase_Impl) : d3.C_2(9, "a4fab9b25b519a7e0d1b98d9c943f57c", "c8d099d5f3e0bf729bc30940f705dc5e") {
            /**
             * Creates the three tables first, then the master table and its hash row.
             */
            override fun a(connection: k3.b_2) {
                // t_ai_folder and t_ai_doc share the same base columns; only t_ai_doc adds the two
                // page setup columns. pinnedTime is the only nullable column in either table.
                k3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `t_ai_folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
                k3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `t_ai_doc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `pdfPageSizeType` TEXT NOT NULL, `pdfPageOrientationType` TEXT NOT NULL, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
                // t_ai_file has no pinnedTime, adds pageOrder and note as required columns and
                // three nullable TEXT columns, and lists bs_1 before the bi columns.
                k3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `t_ai_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pageOrder` INTEGER NOT NULL, `note` TEXT NOT NULL, `cropData` TEXT, `filterData` TEXT, `ocrResult` TEXT, `bs_1` TEXT NOT NULL, `bi_1` INTEGER NOT NULL, `bi_2` INTEGER NOT NULL, `bi_3` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bl_4` INTEGER NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL, `bs_5` TEXT NOT NULL, `other_json` TEXT NOT NULL)")
                // IF NOT EXISTS makes each of these statements a no-op in SQLite when the table is
                // already there.
                k3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The hash written here is the same string as the second superclass constructor
                // argument. The row always has id 42, and INSERT OR REPLACE overwrites an older
                // hash in that row instead of failing on the duplicate key.
                k3.a_2.a(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4fab9b25b519a7e0d1b98d9c943f57c')") }
            /**
             * Drops only the three data tables and leaves room_master_table and its hash row in
             * place. IF EXISTS keeps each drop from failing when the table is already gone.
             */
            override fun b(connection: k3.b_2) {
                k3.a_2.a(connection, "DROP TABLE IF EXISTS `t_ai_folder`")
                k3.a_2.a(connection, "DROP TABLE IF EXISTS `t_ai_doc`")
                k3.a_2.a(connection, "DROP TABLE IF EXISTS `t_ai_file`") }
            override fun c(connection: k3.b_2) { }
            /**
             * This is the only method here that calls back into the database object passed to the
             * constructor.
             */
            override fun d(connection: k3.b_2) { database.r(connection) }
            override fun e(connection: k3.b_2) { }
            override fun f(connection: k3.b_2) { i3.b_2.a(connection) }
            // Compares the expected schema of each table with the one found in the database.
            override fun g(connection: k3.b_2): d3.C_2.a_2 {
                // Each entry mirrors a column of the CREATE TABLE in a. Only id gets 1 as the
                // first argument, matching its PRIMARY KEY, and the boolean is false exactly for
                // columns declared without NOT NULL, such as pinnedTime below.
                val folderColumns = LinkedHashMap<String, i3.r_2.a_2>()
                folderColumns.put("id", i3.r_2.a_2(1, "id", "INTEGER", null, true, 1))
                folderColumns.put("dirPath", i3.r_2.a_2(0, "dirPath", "TEXT", null, true, 1))
                folderColumns.put("fileName", i3.r_2.a_2(0, "fileName", "TEXT", null, true, 1))
                folderColumns.put("displayName", i3.r_2.a_2(0, "displayName", "TEXT", null, true, 1))
                folderColumns.put("createTime", i3.r_2.a_2(0, "createTime", "INTEGER", null, true, 1))
                folderColumns.put("lastEditTime", i3.r_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1))
                folderColumns.put("pinnedTime", i3.r_2.a_2(0, "pinnedTime", "INTEGER", null, false, 1))
                folderColumns.put("bi_1", i3.r_2.a_2(0, "bi_1", "INTEGER", null, true, 1))
                folderColumns.put("bi_2", i3.r_2.a_2(0, "bi_2", "INTEGER", null, true, 1))
                folderColumns.put("bi_3", i3.r_2.a_2(0, "bi_3", "INTEGER", null, true, 1))
                folderColumns.put("bl_1", i3.r_2.a_2(0, "bl_1", "INTEGER", null, true, 1))
                folderColumns.put("bl_2", i3.r_2.a_2(0, "bl_2", "INTEGER", null, true, 1))
                folderColumns.put("bl_3", i3.r_2.a_2(0, "bl_3", "INTEGER", null, true, 1))
                folderColumns.put("bl_4", i3.r_2.a_2(0, "bl_4", "INTEGER", null, true, 1))
                folderColumns.put("bs_1", i3.r_2.a_2(0, "bs_1", "TEXT", null, true, 1))
                folderColumns.put("bs_2", i3.r_2.a_2(0, "bs_2", "TEXT", null, true, 1))
                folderColumns.put("bs_3", i3.r_2.a_2(0, "bs_3", "TEXT", null, true, 1))
                folderColumns.put("bs_4", i3.r_2.a_2(0, "bs_4", "TEXT", null, true, 1))
                folderColumns.put("bs_5", i3.r_2.a_2(0, "bs_5", "TEXT", null, true, 1))
                folderColumns.put("other_json", i3.r_2.a_2(0, "other_json", "TEXT", null, true, 1))
                // Both sets stay empty because the CREATE statement in a declares no foreign keys
                // or indices. They must change together with that statement.
                val folderForeignKeys = LinkedHashSet<Nothing>()
                val folderIndices = LinkedHashSet<Nothing>()
                val folderExpected = i3.r_2("t_ai_folder", folderColumns, folderForeignKeys, folderIndices)
                // Reads the table as it exists on this connection. The check stops at the first
                // table that differs, so a failure on t_ai_folder means t_ai_doc and t_ai_file are
                // not examined at all.
                val folderFound = i3.r_2.b_2.a(connection, "t_ai_folder")
                // The message pairs the table name with a model class name and prints both
                // descriptions, so the differing column can be found by comparing the Expected and
                // Found blocks.
                if (!folderExpected.equals(folderFound)) { return d3.C_2.a_2(false, Strings.concat("t_ai_folder(pdf.scanner.scannerapp.free.pdfscanner.data.model.MelbeNo).\n Expected:\n", folderExpected, "\n Found:\n", folderFound)) }
                val docColumns = LinkedHashMap<String, i3.r_2.a_2>()
                // The doc table repeats the folder check column for column, adding only the two
                // page setup columns below.
                docColumns.put("id", i3.r_2.a_2(1, "id", "INTEGER", null, true, 1))
                docColumns.put("dirPath", i3.r_2.a_2(0, "dirPath", "TEXT", null, true, 1))
                docColumns.put("fileName", i3.r_2.a_2(0, "fileName", "TEXT", null, true, 1))
                docColumns.put("displayName", i3.r_2.a_2(0, "displayName", "TEXT", null, true, 1))
                docColumns.put("createTime", i3.r_2.a_2(0, "createTime", "INTEGER", null, true, 1))
                docColumns.put("lastEditTime", i3.r_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1))
                docColumns.put("pinnedTime", i3.r_2.a_2(0, "pinnedTime", "INTEGER", null, false, 1))
                // These two columns exist only in t_ai_doc. They hold enum names as TEXT, and
                // TaggedLambda tag 0 parses them back with valueOf.
                docColumns.put("pdfPageSizeType", i3.r_2.a_2(0, "pdfPageSizeType", "TEXT", null, true, 1))
                docColumns.put("pdfPageOrientationType", i3.r_2.a_2(0, "pdfPageOrientationType", "TEXT", null, true, 1))
                docColumns.put("bi_1", i3.r_2.a_2(0, "bi_1", "INTEGER", null, true, 1))
                docColumns.put("bi_2", i3.r_2.a_2(0, "bi_2", "INTEGER", null, true, 1))
                docColumns.put("bi_3", i3.r_2.a_2(0, "bi_3", "INTEGER", null, true, 1))
                docColumns.put("bl_1", i3.r_2.a_2(0, "bl_1", "INTEGER", null, true, 1))
                docColumns.put("bl_2", i3.r_2.a_2(0, "bl_2", "INTEGER", null, true, 1))
                docColumns.put("bl_3", i3.r_2.a_2(0, "bl_3", "INTEGER", null, true, 1))
                docColumns.put("bl_4", i3.r_2.a_2(0, "bl_4", "INTEGER", null, true, 1))
                docColumns.put("bs_1", i3.r_2.a_2(0, "bs_1", "TEXT", null, true, 1))
                docColumns.put("bs_2", i3.r_2.a_2(0, "bs_2", "TEXT", null, true, 1))
                docColumns.put("bs_3", i3.r_2.a_2(0, "bs_3", "TEXT", null, true, 1))
                docColumns.put("bs_4", i3.r_2.a_2(0, "bs_4", "TEXT", null, true, 1))
                docColumns.put("bs_5", i3.r_2.a_2(0, "bs_5", "TEXT", null, true, 1))
                docColumns.put("other_json", i3.r_2.a_2(0, "other_json", "TEXT", null, true, 1))
                val docForeignKeys = LinkedHashSet<Nothing>()
                val docIndices = LinkedHashSet<Nothing>()
                val docExpected = i3.r_2("t_ai_doc", docColumns, docForeignKeys, docIndices)
                // Reached only if t_ai_folder matched.
                val docFound = i3.r_2.b_2.a(connection, "t_ai_doc")
                if (!docExpected.equals(docFound)) { return d3.C_2.a_2(false, Strings.concat("t_ai_doc(pdf.scanner.scannerapp.free.pdfscanner.data.model.AiDocument).\n Expected:\n", docExpected, "\n Found:\n", docFound)) }
                val fileColumns = LinkedHashMap<String, i3.r_2.a_2>()
                fileColumns.put("id", i3.r_2.a_2(1, "id", "INTEGER", null, true, 1))
                fileColumns.put("dirPath", i3.r_2.a_2(0, "dirPath", "TEXT", null, true, 1))
                fileColumns.put("fileName", i3.r_2.a_2(0, "fileName", "TEXT", null, true, 1))
                fileColumns.put("displayName", i3.r_2.a_2(0, "displayName", "TEXT", null, true, 1))
                fileColumns.put("createTime", i3.r_2.a_2(0, "createTime", "INTEGER", null, true, 1))
                fileColumns.put("lastEditTime", i3.r_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1))
                // pageOrder and note are required in t_ai_file. The following three TEXT columns
                // are the only nullable ones in this table.
                fileColumns.put("pageOrder", i3.r_2.a_2(0, "pageOrder", "INTEGER", null, true, 1))
                fileColumns.put("note", i3.r_2.a_2(0, "note", "TEXT", null, true, 1))
                fileColumns.put("cropData", i3.r_2.a_2(0, "cropData", "TEXT", null, false, 1))
                fileColumns.put("filterData", i3.r_2.a_2(0, "filterData", "TEXT", null, false, 1))
                fileColumns.put("ocrResult", i3.r_2.a_2(0, "ocrResult", "TEXT", null, false, 1))
                // Unlike the other two tables, bs_1 comes before bi_1 here, matching its position
                // in the t_ai_file CREATE statement. Keep both lists in the same order when
                // editing.
                fileColumns.put("bs_1", i3.r_2.a_2(0, "bs_1", "TEXT", null, true, 1))
                fileColumns.put("bi_1", i3.r_2.a_2(0, "bi_1", "INTEGER", null, true, 1))
                fileColumns.put("bi_2", i3.r_2.a_2(0, "bi_2", "INTEGER", null, true, 1))
                fileColumns.put("bi_3", i3.r_2.a_2(0, "bi_3", "INTEGER", null, true, 1))
                fileColumns.put("bl_1", i3.r_2.a_2(0, "bl_1", "INTEGER", null, true, 1))
                fileColumns.put("bl_2", i3.r_2.a_2(0, "bl_2", "INTEGER", null, true, 1))
                fileColumns.put("bl_3", i3.r_2.a_2(0, "bl_3", "INTEGER", null, true, 1))
                fileColumns.put("bl_4", i3.r_2.a_2(0, "bl_4", "INTEGER", null, true, 1))
                fileColumns.put("bs_2", i3.r_2.a_2(0, "bs_2", "TEXT", null, true, 1))
                fileColumns.put("bs_3", i3.r_2.a_2(0, "bs_3", "TEXT", null, true, 1))
                fileColumns.put("bs_4", i3.r_2.a_2(0, "bs_4", "TEXT", null, true, 1))
                fileColumns.put("bs_5", i3.r_2.a_2(0, "bs_5", "TEXT", null, true, 1))
                fileColumns.put("other_json", i3.r_2.a_2(0, "other_json", "TEXT", null, true, 1))
                val fileForeignKeys = LinkedHashSet<Nothing>()
                val fileIndices = LinkedHashSet<Nothing>()
                val fileExpected = i3.r_2("t_ai_file", fileColumns, fileForeignKeys, fileIndices)
                // Reached only if both earlier tables matched.
                val fileFound = i3.r_2.b_2.a(connection, "t_ai_file")
                if (!fileExpected.equals(fileFound)) { return d3.C_2.a_2(false, Strings.concat("t_ai_file(pdf.scanner.scannerapp.free.pdfscanner.data.model.AiFile).\n Expected:\n", fileExpected, "\n Found:\n", fileFound)) }
                // Success is reported only after all three tables matched. There is then no
                // message, so null is passed.
                return d3.C_2.a_2(true, null)
            }
        }
