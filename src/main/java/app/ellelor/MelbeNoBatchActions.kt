/*
 * Three actions sit behind one Function1, chosen by kind. Kind 0 deletes a list of MelbeNo rows
 * and kind 1 inserts a list of RestoredDocument rows, each on the connection passed as p1. Any
 * other kind reports the chosen share app to the dialog's listener and then closes the dialog.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection
import app.share.ui.ShareAppAdapter
import app.share.ui.ShareDialog
import app.share2.ShareAppInfo
import app.sync2.RestoredDocument
import app.sync2.RestoredDocumentDaoImpl

// Shared callback; [kind] selects which action runs.
public class MelbeNoBatchActions(
    public val kind: Int,
    public val target: Any?,
    public val arg: Any?
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        (target as MelbeNoDaoImpl2).__deleteAdapterOfMelbeNo.handleMultiple(_connection, arg as ArrayList<MelbeNo>)
        // Unit is returned explicitly so this branch yields a value. MelbeNoDaoImpl2.deleteFolders
        // ignores it.
        Unit
      }
      1 -> {
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        (target as RestoredDocumentDaoImpl).insertAdapter.insert(_connection, arg as ArrayList<RestoredDocument>)
        Unit
      }
      else -> {
        val adapter: ShareAppAdapter = target as ShareAppAdapter
        val appInfo: ShareAppInfo = arg as ShareAppInfo
        val dialog: ShareDialog = adapter.dialog
        // The listener gets the selected app before dismiss runs, while the dialog is still
        // showing. p1 is unused in this branch.
        dialog.listener.onSelected(appInfo)
        dialog.dismiss()
      }
    }
    }
}
