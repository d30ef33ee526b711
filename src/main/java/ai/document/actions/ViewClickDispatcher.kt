/*
 * Maps a click to one of six actions by kind, casting target to the type that action needs. Any
 * kind above 4 lands on the banner branch, which asks for the log-out debug state.
 */
package ai.document.actions

import android.view.View
import app.melbeno.sync.HomeFragment
import app.details.menu.BatchEditSheet
import app.sync12.HomeSyncDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.FolderMoreMenu
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import analytics.EventLogger

/**
 * Click listener shared by several screens; [kind] selects which handler runs on [target].
 */
class ViewClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as MelbeNoActivity
                val folder = activity.getCurrentFolder()
                // With no current folder the click is ignored.
                if (folder != null) {
                    val anchor: View = activity.findViewById(2131362639)
                    // True only when the folder's document list has no entries; the menu gets this
                    // along with the single-level flag.
                    val isEmpty = folder.aiDocumentList.size == 0
                    // New folders are made only on the first level, as the empty view's add button.
                    val isSingle = 1 == activity.folderStack.size
                    // The menu shows itself when created.
                    FolderMoreMenu(activity, anchor, isEmpty, activity, isSingle)
                }
            }
            1 -> (target as BatchEditSheet).close()
            2 -> {
                val activity = target as FilterActivity
                val pager = activity.viewPager
                // Advances one page only when a pager exists, is not fake-dragging, and the
                // current index is not the last; with 3 pages, index 1 moves to 2 but index 2
                // stays.
                if (pager != null && !pager.isFakeDragging && activity.currentIndex < activity.pages.size - 1) {
                    activity.viewPager?.currentItem = activity.currentIndex + 1
                }
            }
            // Simulates a tap on the fragment's image view, so that view's own click listener
            // runs.
            3 -> (target as HomeFragment).imageView.performClick()
            4 -> {
                // Logged first, so the event is recorded even when the dialog has no listener.
                EventLogger.logEvent("home", "home_sync_log_ok")
                val dialog = target as HomeSyncDialog
                // The listener is told before the dialog is dismissed.
                dialog.listener?.onSyncConfirmed()
                dialog.dismiss()
            }
            else -> (target as AdManagerBanner).listener
                ?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_LOG_OUT)
        }
    }
}
