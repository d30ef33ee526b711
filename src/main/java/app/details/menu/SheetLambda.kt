/*
 * Runs seven unrelated actions from one Function1, chosen by kind, with target and p cast to what
 * each branch needs. The branches send the edit row of AiDocumentDialog to its listener and start
 * paper size selection from FilterActivity. They also handle the import button of a
 * StorageSetDialog, render a collection element as text, and finish the settings host activity.
 * The remaining branches forward p to the target's own methods and return their result.
 */
package app.details.menu

import android.content.Intent
import com.inmobi.media.Ff_2
import app.ui.dialog.StorageSetDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity
import app.permission.MediaPermissions
import app.setting.sync.SettingFragment
import analytics.EventLogger

/** Shared lambda body; [kind] selects the action run against [target]. */
class SheetLambda(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = target as AiDocumentDialog
                // The listener is called before dismiss, and the event is logged last.
                dialog.callback.onEdit()
                dialog.dismiss()

                EventLogger.logEvent("file_details", "file_details_more_edit")

                return Unit
            }
            1 -> {
                val activity = target as FilterActivity
                // This uses the same screen and request code 105 as ActionLambda kind 1.
                activity.startActivityForResult(
                    Intent(activity, SelectPaperSizeActivity::class.java),
                    105
                )
                return Unit
            }
            2 -> {
                val config = p as d3.e_2
                val roomDatabase = target as d3.t_2
                return roomDatabase.g(config)
            }
            3 -> {
                EventLogger.logEvent("permissions", "storage_set_open_import")

                val dialog = target as StorageSetDialog
                val activity = dialog.activity
                val currentLevel = MediaPermissions.getStoragePermissionLevel(activity)
                // App settings open only when the level is not 2. The dialog is still dismissed
                // and onCancel called in every case.
                if (currentLevel != 2)
                    MediaPermissions.openAppSettings(activity, dialog.mode)

                dialog.dismiss()

                val listener = dialog.listener
                if (listener != null)
                    listener.onCancel()

                return Unit
            }
            4 -> {
                val it = p as Boolean
                val client = target as Ff_2
                return Ff_2.b(client, it)
            }
            5 -> {
                val collection = target as AbstractCollection<*>
                // The check uses identity (===), so a collection that holds itself prints "(this
                // Collection)" instead of recursing. A null p gives "null".
                return if (p === collection) "(this Collection)"
                else p.toString()
            }
            else -> {
                val safeContext = (target as SettingFragment).getActivity()
                // When getActivity() returns no activity, nothing happens and Unit is returned.
                if (safeContext != null)
                    safeContext.finish()
                return Unit
            }
        }
    }
}
