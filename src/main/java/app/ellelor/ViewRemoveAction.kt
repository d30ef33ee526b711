/*
 * With kind 0 it inserts the AiDocument list through the DAO's insert adapter and returns the new
 * row ids. Any other kind logs the close click and removes the given view from the popup's parent
 * view.
 */
package app.ellelor

import ai.file.model.AiDocument
import app.util4.AnalyticsLogger
import android.view.View
import androidx.sqlite.SQLiteConnection
import app.dialog.AskPopupView

class ViewRemoveAction(val kind: Int, val owner: Any?, val view: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val _connection = p1 as SQLiteConnection
                return (owner as AiDocumentDaoImpl).insertAdapter.insertAndReturnIdsList(_connection, view as ArrayList<AiDocument>)
            }
            else -> {
                val popup = owner as AskPopupView
                val child = view as View
                // The close click is logged before the removal, so it is counted even when removal
                // fails.
                AnalyticsLogger.logAsk("ask_close")
                try {
                    popup.parentView.removeView(child)
                } catch (e: Exception) {
                    // Removal failures are ignored
                }
                return Unit
            }
        }
    }
}
