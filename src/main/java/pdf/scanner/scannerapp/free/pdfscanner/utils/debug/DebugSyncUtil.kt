/*
 * Each function shows one sync-related dialog, toast or screen on the given DebugSyncListActivity
 * and keeps no state between calls. The dialogs are built with a null second argument and shown at
 * once. The toasts pass a kind of 1 or 2 to ToastHelper together with a resource string.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.content.Intent
import app.sync12.HomeSyncDialog
import app.sync12.SyncEnableDialog
import app.toast.ToastHelper
import drive.DriveSyncDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import java.text.SimpleDateFormat
import java.util.Date

/** Previews of the cloud-backup dialogs and toasts for the sync debug list. */
object DebugSyncUtil {
    fun syncStorageNotEnoughDialog(activity: DebugSyncListActivity) {
        DriveSyncDialog(activity, null).showDialog()
    }

    fun showConfirmDeleteFileDialog(activity: DebugSyncListActivity) {
        // Shows the same confirm dialog as showDeleteWhenSyncDialog, with both flags off.
        activity.showConfirmDialog(false, false)
    }

    fun showDeleteWhenSyncDialog(activity: DebugSyncListActivity, single: Boolean) {
        // The first flag is always true here; single is passed through unchanged.
        activity.showConfirmDialog(true, single)
    }

    fun debugSyncWidgetsToast(activity: DebugSyncListActivity) {
        ToastHelper.showToast(activity, 1, activity.getString(R.string.str_sync_result_updated))
    }

    fun debugLastSyncText(activity: DebugSyncListActivity) {
        // Formats the current time with the default locale's SimpleDateFormat and fills it into
        // the sync-detail title string.
        val time = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date())
        ToastHelper.showToast(activity, 2, activity.getString(R.string.gg_setting_sync_detail_title, time))
    }

    fun debugSyncShowLoginDialog(activity: DebugSyncListActivity) {
        HomeSyncDialog(activity, null).showDialog()
    }

    fun debugSyncShowLoginTips(activity: DebugSyncListActivity) {
        SyncEnableDialog(activity, null).showDialog()
    }

    fun debugLowMemoryDialog(activity: DebugSyncListActivity) {
        // This preview reuses the sync_slow text rather than a dedicated message.
        ToastHelper.showToast(activity, 2, activity.getString(R.string.sync_slow))
    }

    fun debugSyncWidgetsCloudRestoreFailToast(activity: DebugSyncListActivity) {
        ToastHelper.showToast(activity, 1, activity.getString(R.string.str_sync_result_pull_failed))
    }

    fun debugSyncResumeRestoreToast(activity: DebugSyncListActivity) {
        // Shows the same string and kind as debugSyncWidgetsToast.
        ToastHelper.showToast(activity, 1, activity.getString(R.string.str_sync_result_updated))
    }

    fun syncAddedFiles(activity: DebugSyncListActivity) {
        ToastHelper.showToast(activity, 1, activity.getString(R.string.str_sync_result_updated))
    }

    fun syncDeletedFlies(activity: DebugSyncListActivity) {
        ToastHelper.showToast(activity, 1, activity.getString(R.string.str_sync_result_updated))
    }

    fun syncAddedAndDeletedFiles(activity: DebugSyncListActivity) {
        // Same string as the other update toasts, but with kind 2 instead of 1.
        ToastHelper.showToast(activity, 2, activity.getString(R.string.str_sync_result_updated))
    }

    fun syncShowUnlimitedBackupLayout(activity: DebugSyncListActivity) {
        // Opens the backup screen directly, with no extras.
        activity.startActivity(Intent(activity, SyncBackupActivity::class.java))
    }
}
