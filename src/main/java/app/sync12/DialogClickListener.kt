/*
 * Routes a click by kind: 0 confirms sync from a SyncEnableDialog, and any other kind forwards a
 * debug type from an AdManagerBanner. For kind 0, flags are written to AccountCache, the toolbar
 * refreshes, a SyncRunPolicy is built from the cached flags and syncEnableClick runs on IO, then
 * the dialog closes.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import androidx.lifecycle.lifecycleScope
import app.melbeno.sync.syncEnableClick
import app.data.AccountCache
import app.sync.CommitMode
import app.sync.SyncRunPolicy
import app.util4.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

// ClickListener kind=0/1 owner=SyncEnableDialog/AdManagerBanner
class DialogClickListener(
    private val owner: Any,
    private val kind: Int
) : android.view.View.OnClickListener {

    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> {
                val dialog = owner as SyncEnableDialog
                val syncHandler = dialog.syncHandler
                if (syncHandler != null) {
                    val fragment = syncHandler.listFragment
                    fragment.toolbarSync.setImageResource(R.drawable.ic_disabled)
                    val activity = syncHandler.activity
                    val accountCache = AccountCache.getInstance(activity)
                    accountCache.setDisabled(true)
                    accountCache.setDiarEnabled(true)
                    fragment.refreshToolbar(activity)
                    // The flags are read back after the writes above, so the policy reflects the
                    // values just set.
                    val policy = SyncRunPolicy.Factory.create(
                        accountCache.isDisabled(),
                        accountCache.isDisabledInit(),
                        accountCache.isDiarEnabled(),
                        CommitMode.Full
                    )
                    // lifecycleScope cancels this job if the activity is destroyed, and the
                    // dismiss below does not wait for it.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        syncEnableClick(activity, policy)
                    }
                }
                // This also runs when syncHandler is null, so the dialog still closes and logs
                // without touching sync state.
                dialog.dismiss()
                AnalyticsLogger.logSyncEvent("sync_enable_ok")
            }
            else -> {
                val base = (owner as AdManagerBanner).listener
                base?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_SAVE_LOCATION_UNSAVED_TIP)
            }
        }
    }
}
