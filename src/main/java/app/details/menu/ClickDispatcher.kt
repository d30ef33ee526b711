/*
 * Routes view clicks to one of several screens, choosing the branch by kind and casting target to
 * the type that branch expects.
 */
package app.details.menu

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

class ClickDispatcher(val target: Any, val kind: Int) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
// Cancel on BatchEditSheet: when a listener with a live activity exists, its cache is cleared and
// that activity is finished. The sheet is dismissed either way.
0 -> run { val sheet = (target as app.details.menu.BatchEditSheet); sheet.batchDocument?.activity?.let { activity -> app.cachefile.CacheFileHelper.Companion.getInstance(activity).clearCache(activity); activity.finish() }; sheet.dismissAllowingStateLoss() }
// Steps back one page, for example from page 3 to page 2. Nothing happens on page 0 or during a
// fake drag.
1 -> run { val activity = (target as pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity); if (activity.pager?.isFakeDragging != true && activity.currentPage != 0) { activity.pager?.setCurrentItem(activity.currentPage - 1) } }
2 -> run { val fragment = (target as app.melbeno.sync.HomeFragment); fragment.adapter.toggleSelectAll(); fragment.onSelectionUpdated(fragment.adapter.getSelectedCount(), fragment.adapter.isAllSelected()) }
3 -> (target as app.debug.ui.FileSizeAdSheet).dismissAllowingStateLoss()
else -> (target as AdManagerBanner).listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_DRIVE_STORAGE_FULL)
        }
    }
}
