/*
 * Applies one of five small functions to a loosely typed argument, chosen by kind.
 */
package app.filter.ui

import android.content.Intent
import analytics.EventLogger
import app.log.ErrorLogger
import app.sync7.LocalPage
import androidx.sqlite.SQLiteStatement
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

class FunctionDispatcher(
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // A count of 4 gives "5"; a non-Int argument throws ClassCastException.
                val count = p1 as Int
                (count + 1).toString()
            }
            1 -> {
                val error = p1 as Throwable
                // This returns null when the throwable has no cause.
                error.cause
            }
            2 -> {
                val statement = p1 as SQLiteStatement
                // The value returned is whatever step() gives back, with no close here, so the
                // caller owns the statement.
                statement.step()
            }
            3 -> {
                val page = p1 as LocalPage
                page.fileUuid
            }
            else -> {
                val activity = p1 as MainActivity

                try {
                    val intent = Intent("android.intent.action.GET_CONTENT").apply {
                        type = "application/pdf"
                        flags = 1
                    }
                    // The picked file comes back to MainActivity under request code 286.
                    activity.startActivityForResult(intent, 286)
                    EventLogger.logEvent("fileimport", "fileimport_click_home")
                } catch (e: Exception) {
                    ErrorLogger.logError("afkvufuoff", e)
                }
                Unit
            }
        }
    }
}
