/*
 * Handles a tap on the automatic backup choice in a popup. If automatic backup is already the
 * active method, it only closes the popup. Otherwise it turns automatic backup on in the account
 * cache and in preferences, shows the matching description, logs the choice, tells the activity
 * that settings changed and closes the popup.
 */
package app.actions

import android.view.View
import android.widget.PopupWindow
import app.util4.AnalyticsLogger
import app.data.AccountCache
import app.language.AppPreferences
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

class BackupMethodAutoClickListener(
    val isAutoBackup: Boolean,
    val popupWindow: PopupWindow,
    val activity: SyncBackupActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val popup = popupWindow
        if (isAutoBackup) {
            popup.dismiss()
            return
        }
        if (!NetworkGate.isActiveNetworkAllowed(activity, DriveStatus.BACKUP_UI)) {
            val message = activity.getString(2131952080)
            FeatureFlags.showMessage(message)
        }
        val accountCache = AccountCache.getInstance(activity)
        accountCache.autoBackupEnabled = true
        val preferences = AppPreferences.getInstance(accountCache.context)
        // The flag is written to the in-memory cache and to stored preferences together, so both
        // hold the same value.
        AppPreferences.putBoolean(preferences, "b_disi", true)
        val description = activity.tvBackupMethodDes
        description.setText(2131951693)
        AnalyticsLogger.logSync("backup_method_click_auto")
        activity.onBackupSettingsChanged()
        popup.dismiss()
    }
}
