/*
 * Routes clicks from several unrelated screens through one View.OnClickListener. kind picks the
 * branch, and target is cast to the type that branch expects, so a target that does not match its
 * kind fails with a ClassCastException only when the view is clicked. Each branch acts straight on
 * its target: paging back, opening a new-folder name dialog, finishing, forwarding the click, or
 * closing a dialog. No state is kept between clicks, and any kind not listed falls to the last
 * branch.
 */
package app.ui.callbacks

import ads.ui.ItemActionHost
import android.view.View
import app.dorsalio.FolderNameListener
import app.sync12.NewNameInputDialog
import app.upgrade.UpgradeDialog
import app.util4.AnalyticsLogger
import com.google.android.exoplayer2.ui.d_2
import pdf.scanner.scannerapp.free.pdfscanner.base.CloseClickTracker
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import premium.upgrade.ConfigManager

class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                d_2.a(target as d_2)
            }
            1 -> {
                val self = target as CropActivity
                // Steps back one page unless a fake drag is under way or the pager is already on
                // the first page; currentIndex 3 moves to page 2, and 0 does nothing.
                if (self.pager != null && !self.pager!!.isFakeDragging) {
                    val idx = self.currentIndex
                    if (idx != 0) {
                        self.pager?.setCurrentItem(idx - 1)
                    }
                }
            }
            2 -> {
                val self = target as MoveAiDocumentActivity
                if (!self.folderStack.isEmpty()) {
                    val parent = self.folderStack.peek()
                    val listener = FolderNameListener(self, parent)
                    // The dialog gets the names of the folders already inside the top folder,
                    // along with a listener built for that same folder.
                    val existingNames = ArrayList<String>()
                    for (child in parent.melbeNoList) {
                        existingNames.add(child.displayName)
                    }
                    val dialog = NewNameInputDialog()
                    dialog.listener = listener
                    dialog.existingNames = existingNames
                    dialog.showDialog(self.supportFragmentManager)
                }
                // This event is logged on every click, even when the folder stack is empty and no
                // dialog opens.
                AnalyticsLogger.logEvent("copy_moveto", "move_create_folder")
            }
            3 -> {
                val self = target as SelectOCRLanActivity
                self.finish()
            }
            4 -> {
                val host = target as ItemActionHost
                host.listener.onAction(v, 1)
            }
            5 -> {
                val self = target as UpgradeDialog
                self.listener?.onClose()
                val cfm = ConfigManager.getInstance()
                // The config manager is initialised before its registry is read; if resolve
                // returns something other than a CloseClickTracker, the cast throws and the dialog
                // is not dismissed.
                cfm.ensureInitialized()
                val tracker = cfm.registry.resolve() as CloseClickTracker
                tracker.logCloseClick(self)
                self.dismiss()
            }
            else -> {
                val navigator = (target as AdManagerBanner).listener
                if (navigator != null) {
                    navigator.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_FAILED_OCR_TIP)
                }
            }
        }
    }
}
