/*
 * Holds three unrelated actions chosen by kind, with no target. The substantive one, kind 1, runs
 * a single query over t_ai_folder on the given SQLiteConnection. It resolves each column index
 * once by name, then steps through the rows, building one MelbeNo per row into a list it returns.
 * Kinds 0 and 2 only cast the input and touch a static value before returning Unit. The else
 * branch returns Unit after casting the input to a nullable View.
 */
package app.click

import ai.file.model.MelbeNo
import android.view.View
import filtertype.FilterType2
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * Dispatches on kind. 1 reads folders from a SQLiteConnection and returns the list, while 0, 2 and any
 * other kind return Unit. Kinds 0 and 2 throw on a null input; other kinds accept null.
 */
class FolderListLambda(@JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any {
        return when (kind) {
            0 -> {
                val it = input as View
                CameraPanelView.DEFAULT_VALUE
                Unit
            }
            1 -> {
                // Reads every AI folder row, newest first
                val db = input as SQLiteConnection
                // Rows come back newest first by createTime; an empty table yields an empty list
                // rather than null.
                val sql = "SELECT * FROM t_ai_folder ORDER BY createTime DESC"
                // The use block closes the prepared statement after the list is built, and also
                // when a column lookup or a row read throws.
                db.prepare(sql).use { stmt ->
                    val c_folderId = getColumnIndexOrThrow(stmt, "id")
                    val c_dirPath = getColumnIndexOrThrow(stmt, "dirPath")
                    val c_fileName = getColumnIndexOrThrow(stmt, "fileName")
                    val c_displayName = getColumnIndexOrThrow(stmt, "displayName")
                    val c_createTime = getColumnIndexOrThrow(stmt, "createTime")
                    val c_lastEditTime = getColumnIndexOrThrow(stmt, "lastEditTime")
                    val c_pinnedTime = getColumnIndexOrThrow(stmt, "pinnedTime")
                    val c_backupInt1 = getColumnIndexOrThrow(stmt, "bi_1")
                    val c_backupInt2 = getColumnIndexOrThrow(stmt, "bi_2")
                    val c_backupInt3 = getColumnIndexOrThrow(stmt, "bi_3")
                    val c_backupLong1 = getColumnIndexOrThrow(stmt, "bl_1")
                    val c_backupLong2 = getColumnIndexOrThrow(stmt, "bl_2")
                    val c_backupLong3 = getColumnIndexOrThrow(stmt, "bl_3")
                    val c_backupLong4 = getColumnIndexOrThrow(stmt, "bl_4")
                    val c_backupString1 = getColumnIndexOrThrow(stmt, "bs_1")
                    val c_backupString2 = getColumnIndexOrThrow(stmt, "bs_2")
                    val c_backupString3 = getColumnIndexOrThrow(stmt, "bs_3")
                    val c_backupString4 = getColumnIndexOrThrow(stmt, "bs_4")
                    val c_backupString5 = getColumnIndexOrThrow(stmt, "bs_5")
                    val c_otherJson = getColumnIndexOrThrow(stmt, "other_json")
                    val result = mutableListOf<MelbeNo>()
                    while (stmt.step()) {
                        val item = MelbeNo().apply {
                            folderId = stmt.getLong(c_folderId)
                            dirPath = stmt.getText(c_dirPath)
                            fileName = stmt.getText(c_fileName)
                            displayName = stmt.getText(c_displayName)
                            createTime = stmt.getLong(c_createTime)
                            lastEditTime = stmt.getLong(c_lastEditTime)
                            // pinnedTime is the only column checked for NULL here, so a NULL stays
                            // null instead of being read as a number.
                            pinnedTime = if (stmt.isNull(c_pinnedTime)) null else stmt.getLong(c_pinnedTime)
                            // The three bi columns are read as Long and narrowed with toInt, which
                            // keeps only the low 32 bits; e.g. 4294967297 becomes 1.
                            backupInt1 = stmt.getLong(c_backupInt1).toInt()
                            backupInt2 = stmt.getLong(c_backupInt2).toInt()
                            backupInt3 = stmt.getLong(c_backupInt3).toInt()
                            backupLong1 = stmt.getLong(c_backupLong1)
                            backupLong2 = stmt.getLong(c_backupLong2)
                            backupLong3 = stmt.getLong(c_backupLong3)
                            // Column bl_4 fills uploadTimestamp and, below, bs_2 fills folderUuid,
                            // so those two property names do not follow the column numbering.
                            uploadTimestamp = stmt.getLong(c_backupLong4)
                            backupString1 = stmt.getText(c_backupString1)
                            folderUuid = stmt.getText(c_backupString2)
                            backupString3 = stmt.getText(c_backupString3)
                            backupString4 = stmt.getText(c_backupString4)
                            backupString5 = stmt.getText(c_backupString5)
                            otherJson = stmt.getText(c_otherJson)
                        }
                        result.add(item)
                    }
                    result
                }
            }
            2 -> {
                val it = input as FilterType2
                FilterActivity.BANNER_INTERPOLATOR
                Unit
            }
            else -> {
                val it = input as View?
                Unit
            }
        }
    }
}
