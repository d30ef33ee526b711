/*
 * Runs one of five menu click actions, picked by actionId, and casts target to the screen each
 * action expects. The actions are: the filter screen's right action, closing the adjust dialog,
 * opening a new-folder name dialog on the copy screen, showing the reward video ad choices, and
 * asking the debug screen for the unsaved save-location tip.
 */
package app.filter.ui

import android.view.View
import androidx.appcompat.app.a.DebugAdActivity
import analytics.EventLogger
import app.copy.CopyFolderNameListener
import app.sync12.NewNameInputDialog
import app.ui.listener.AdjustDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity
import java.util.ArrayList

class MenuClickListener(
    private val target: Any,
    private val actionId: Int
) : View.OnClickListener {
    /**
     * v may be null and is never read.
     */
    override fun onClick(v: View?) {
        when (actionId) {
            0 -> {
                val activity = target as FilterActivity

                activity.onRightActionClick()
                Unit
            }
            1 -> {
                // The click is logged, and the dialog's filter helper is hidden before the dialog
                // is dismissed.
                val dialog = target as AdjustDialog

                EventLogger.logEvent("adjust_ask", "adjust_ask_click_current")
                dialog.filterHelper?.hide()
                dialog.dismiss()
                Unit
            }
            2 -> {
                val activity = target as CopyAiDocumentActivity

                val stack = activity.folderStack
                // With an empty folder stack no dialog opens, but the event below is still logged.
                if (stack.isNotEmpty()) {
                    // The new folder goes under the folder on top of the stack, which peek leaves
                    // in place.
                    val folder = stack.peek()
                    val listener = CopyFolderNameListener(activity, folder)
                    val names = ArrayList<String>()
                    // The names of the items already in that folder go to the dialog, so it knows
                    // which names are taken.
                    for (item in folder.melbeNoList) {
                        names.add(item.displayName)
                    }
                    val dialog = NewNameInputDialog()
                    dialog.listener = listener
                    dialog.existingNames = names
                    dialog.showDialog(activity.supportFragmentManager)
                }
                EventLogger.logEvent("copy_moveto", "copy_create_folder")
                Unit
            }
            3 -> {
                val activity = target as DebugAdActivity

                // All three ad lists come from DebugAdActivity's shared fields, so their entries
                // are expected to line up by index.
                activity.showAdChoiceDialog(
                    "Reward Video Config",
                    DebugAdActivity.videoAdNames,
                    DebugAdActivity.videoAdsEnabled,
                    DebugAdActivity.videoAdKeys
                )
                Unit
            }
            else -> {
                // The cast throws for other types and makes target usable as the listener, so the
                // null check below always passes.
                target as DebugActivity

                val action: AdManagerBanner.DebugTypeListener? = target
                if (action != null) {
                    action.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_SAVE_LOCATION_UNSAVED_TIP)
                }
                Unit
            }
        }
    }
}
