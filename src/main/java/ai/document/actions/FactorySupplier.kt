/*
 * A no-argument function object whose result depends on the mode chosen at construction. Modes 0
 * and 1 look up a view by a placeholder id in one of two activities. Modes 2 and 3 read values
 * from the target, mode 4 calls a Callable, and any other mode builds a SQLiteOpenHelper. The
 * target is cast to whatever type the mode expects, so a wrong pairing throws ClassCastException.
 */
package ai.document.actions

import android.database.sqlite.SQLiteOpenHelper
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.util.concurrent.Callable
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity

class FactorySupplier(private val target: Any, private val mode: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        when (mode) {
            0 -> return (target as AiDocumentActivity).findViewById<View>(R.id.fl_adplaceholder_ai_file_activity)
            1 -> return (target as MelbeNoActivity).findViewById<ViewGroup>(R.id.fl_adplaceholder_lf_folder_ai_activity)
            2 -> {
                return (target as com.moloco.sdk.internal.publisher.U_2).t.a?.creativeType
            }
            3 -> {
                val controller = target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.c_2
                val flow = Td.S_2(
                    controller.h,
                    controller.e.g,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.b_2(3, null)
                )
                return Td.i_2.o(flow, controller.c, Td.g0_2.a_2.a, false)
            }
            // The Callable's result is returned as is, and any exception it throws reaches the
            // caller.
            4 -> return (target as Callable<*>).call()
        }
        // Any mode outside 0 to 4 reaches this point.
        val openHelper = target as m3.d_2
        // Databases may live in the no-backup directory when requested
        val sQLiteOpenHelper: SQLiteOpenHelper = if (openHelper.b != null && openHelper.d) {
            // For example, the name notes.db becomes an absolute path under noBackupFilesDir; when
            // b is null or d is false, b is passed through unchanged.
            val noBackupFilesDir = openHelper.a.noBackupFilesDir
            val databasePath = File(noBackupFilesDir, openHelper.b).absolutePath
            m3.d_2.b_2(openHelper.a, databasePath, m3.d_2.a_2(), openHelper.c, openHelper.e)
        } else {
            m3.d_2.b_2(openHelper.a, openHelper.b, m3.d_2.a_2(), openHelper.c, openHelper.e)
        }
        // Write-ahead logging is set on the created helper from openHelper.g.
        sQLiteOpenHelper.setWriteAheadLoggingEnabled(openHelper.g)
        return sQLiteOpenHelper
    }
}
