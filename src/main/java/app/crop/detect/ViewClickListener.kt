/*
 * Serves as the View.OnClickListener for six screens, choosing the behaviour by actionId and
 * casting target to match. The branches go to the next crop page, step up a folder in the move
 * screen, close the search screen, forward an item action, confirm an upgrade dialog, or ask the
 * ad debug banner for its sync list. Every id above 4 takes that last path.
 */
package app.crop.detect

import android.view.View
import app.data.AppSettings
import app.upgrade.UpgradeDialog
import app.util4.AnalyticsLogger
import app.util4.buildUpdateEventKey
import ads.ui.ItemActionHost
import pdf.scanner.scannerapp.free.pdfscanner.base.CloseClickTracker
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import premium.upgrade.ConfigManager
import flags.UpgradeFlags

class ViewClickListener(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val activity = target as CropActivity
                activity.goNextPage()
            }
            1 -> {
                val activity = target as MoveAiFileActivity
                val stack = activity.folderStack
                // The bottom folder is never popped: with two folders on the stack, one is popped
                // and the views redrawn, and with one, the activity finishes.
                if (stack.size > 1) {
                    stack.pop()
                    activity.updateViews()
                } else {
                    activity.finish()
                }
            }
            2 -> {
                val activity = target as FileSearchActivity
                activity.finish()
            }
            3 -> {
                val holder = target as ItemActionHost
                // The clicked view is passed on with action code 2.
                holder.listener.onItemAction(view, 2)
            }
            4 -> {
                val dialog = target as UpgradeDialog
                UpgradeFlags.shown = true
                val info = dialog.upgradeInfo
                if (info != null) {
                    // info.major is true only for label A; with no upgrade info, the check still
                    // starts, with null.
                    info.major = dialog.label == "A"
                }
                dialog.upgradeCheck.startCheck(dialog.hostContext, info)
                val cm = ConfigManager.getInstance()
                // Initialization runs before the registry lookup below.
                cm.ensureInitialized()
                // The registry must contain a CloseClickTracker, or the cast throws.
                val tracker = cm.registry.resolve() as CloseClickTracker
                val d = "update_click"
                val key = buildUpdateEventKey(dialog, d)
                AnalyticsLogger.logPopup(key)
                // Label A is stored as newversion and any other label as majorupdate, in the
                // settings of the tracker's activity.
                val label = if (dialog.label == "A") {
                    "newversion"
                } else {
                    "majorupdate"
                }
                AppSettings.getInstance(tracker.activity).setUpckKey(label)
                val l = dialog.listener
                if (l != null) {
                    l.onConfirmed()
                }
                // The listener, if one is set, is confirmed before the dialog is dismissed.
                dialog.dismiss()
            }
            else -> {
                val dialog = target as AdManagerBanner
                val l = dialog.listener
                if (l != null) {
                    l.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_DEBUG_SYNC_LIST)
                }
            }
        }
    }
}
