/*
 * Dispatches a click by kind. Kind 0 toggles select-all in the activity's adapter and reports the
 * new state, kind 1 passes the target and view to oi.e, and any other kind asks the banner's
 * listener for the drive-storage-full debug state.
 */
package ai.document.actions

import android.view.View
import app.ui.callbacks2.OneArgFunction
import com.inmobi.media.oi
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

/**
 * Click listener shared by several screens; [kind] selects which handler runs on [target].
 */
class RefreshClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as MelbeNoActivity
                activity.adapter.toggleSelectAll()
                // The count and the all-selected flag are read after the toggle, so the activity
                // gets the state after the toggle.
                val count = activity.adapter.getSelectedCount()
                activity.onSelectionUpdated(count, activity.adapter.isAllSelected())
            }
            1 -> oi.e(target as OneArgFunction, view)
            else -> (target as AdManagerBanner).listener
                ?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_DRIVE_STORAGE_FULL)
        }
    }
}
