/*
 * Implements View.OnClickListener for seven click actions. The branch is chosen by the actionId
 * given at construction, target is cast to the class that branch needs, and the clicked view
 * itself is never read. Ids 0 to 5 are matched, and any other value sends a debug-type selection
 * to an AdManagerBanner. A target of the wrong class throws ClassCastException on click.
 */
package ai.document.actions

import android.view.View
import androidx.appcompat.app.a.DebugAdActivity
import app.sync12.NewNameInputDialog
import app.sync12.RenameAiDocumentDialog
import app.dorsalio.MoveFolderListener
import app.util4.AnalyticsLogger as Analytics
import panel.ClickPanel
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

// Shared click listener: actionId selects which action runs on target.
class ActivityNavClickListener(
    @JvmField val target: Any?,
    @JvmField val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                val activity = target as AiFileListActivity

                // Steps the pager back one page; on the first page the decremented index is -1,
                // takeIf yields null, and the page stays put.
                activity.picVP.currentItem.run { dec() }
                    .takeIf { it >= 0 }?.let(activity.picVP::setCurrentItem)
            }

            1 -> {

                val activity = target as CopyAiDocumentActivity

                // With folders A, B and C on the stack, a click pops C and redraws to show B; once
                // only one folder remains, the click closes the screen instead.
                if (activity.folderStack.size > 1) {
                    activity.folderStack.pop()
                    activity.refreshView()
                } else {
                    activity.finish()
                }
            }

            2 -> {

                val activity = target as MoveMelbeNoActivity
                val folderStack = activity.folderStack
                // The new folder is created inside the folder on top of the stack; with an empty
                // stack no dialog opens, though the event below is still logged.
                if (!folderStack.isEmpty()) {
                    val folder = folderStack.peek()!!
                    val listener = MoveFolderListener(activity, folder)
                    // The display names of the folder's existing entries are handed to the dialog
                    // as existingNames.
                    val names = ArrayList<String>()
                    val iterator = folder.melbeNoList.iterator()
                    while (iterator.hasNext()) {
                        names.add(iterator.next().displayName)
                    }
                    val dialog = NewNameInputDialog()
                    dialog.listener = listener
                    dialog.existingNames = names
                    dialog.showDialog(activity.supportFragmentManager)
                }
                Analytics.logEvent("copy_moveto", "move_create_folder")

            }
            3 -> {
                val activity = target as DebugAdActivity

                // Shows the banner-ad choice dialog, built from the static name, enabled and key
                // collections on DebugAdActivity.
                activity.showAdChoiceDialog("Banner Config", DebugAdActivity.bannerAdNames, DebugAdActivity.bannerAdsEnabled, DebugAdActivity.bannerAdKeys)

            }

            4 -> {
                val panel = target as ClickPanel
                // Does nothing when no callback is set.
                panel.callback?.onClick()
            }

            5 -> {
                val dialog = target as RenameAiDocumentDialog
                dialog.dismissAllowingStateLoss()
            }

            else -> {
                val debugDialog = target as AdManagerBanner

                // Does nothing when the banner has no listener.
                debugDialog.listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_STORAGE_PERMISSION)

            }
        }
    }
}
