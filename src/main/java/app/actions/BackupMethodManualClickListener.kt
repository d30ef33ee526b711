/*
 * Handles a tap on the manual backup choice in the popup. If automatic backup is already off, it
 * only closes the popup. Otherwise it clears the flag in the account cache and in preferences,
 * swaps the description text, logs the choice and refreshes the backup state.
 */
package app.actions

import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import app.util4.AnalyticsLogger
import app.data.AccountCache
import app.language.AppPreferences
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

class BackupMethodManualClickListener(
    val isAutoBackup: Boolean,
    val popupWindow: PopupWindow,
    val activity: SyncBackupActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val popup = popupWindow
        if (!isAutoBackup) {
            popup.dismiss()
            return
        }
        val accountCache = AccountCache.getInstance(activity)
        accountCache.autoBackupEnabled = false
        val preferences = AppPreferences.getInstance(accountCache.context)
        AppPreferences.putBoolean(preferences, "b_disi", false)
        val description = activity.tvBackupMethodDes
        description.setText(2131952163)
        AnalyticsLogger.logSync("backup_method_click_manual")
        // refreshBackupState runs in the activity's lifecycle scope, so it is cancelled if the
        // activity is destroyed; launch does not wait, so the popup is dismissed at once.
        activity.lifecycleScope.launch {
            activity.refreshBackupState()
        }
        popup.dismiss()
    }
}
