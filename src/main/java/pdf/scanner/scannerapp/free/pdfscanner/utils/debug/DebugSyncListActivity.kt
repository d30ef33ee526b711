/*
 * Holds a numbered catalogue of sync-related debug cases, each pairing a label with an action to
 * run against this activity. The actions are receiver lambdas: they either pass the activity to
 * DebugSyncUtil helpers or call the member methods below, which show dialogs and toasts directly.
 * The activity obtains DebugPrefs in both initViews and initData, and initViews also calls
 * finish(), so the screen closes right after its views are set up.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import app.ads2.BaseStatusBarActivity
import app.clicklisteners.SyncDeleteDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSyncListActivity : BaseStatusBarActivity() {

    /**
     * Because action has DebugSyncListActivity as its receiver, invoking it as
     * case.action(activity) makes `this` inside the lambda refer to that activity instance.
     */
    data class DebugCase(
        val label: String,
        val action: DebugSyncListActivity.() -> Unit,
    )

    companion object {
        /**
         * The list lives in the companion, so every activity instance shares one copy. Each label
         * carries its own numbering, and the sub-cases 3-1 and 3-2 call the same helper, with true
         * and false respectively.
         */
        val DEBUG_CASES = listOf(
            DebugCase("1. Drive存储弹窗", { DebugSyncUtil.syncStorageNotEnoughDialog(this) }),
            DebugCase(
                "2. 未备份/未登录时删除文件弹窗(不区分单双数)",
                { DebugSyncUtil.showConfirmDeleteFileDialog(this) },
            ),
            DebugCase("3-1. 已备份文件删除弹窗(单数)", {
                DebugSyncUtil.showDeleteWhenSyncDialog(this, true)
            }),
            DebugCase("3-2. 已备份文件删除弹窗(双数)", {
                DebugSyncUtil.showDeleteWhenSyncDialog(this, false)
            }),
            DebugCase("4. 恢复设置页刷新成功/失败toast", {
                DebugSyncUtil.debugSyncWidgetsToast(this)
            }),
            DebugCase("5. 恢复设置页页面底部文案", { DebugSyncUtil.debugLastSyncText(this) }),
            DebugCase("6. 首页云备份新用户提示气泡", { showDebugNewUserTips() }),
            DebugCase("7. 云备份登录弹窗", { DebugSyncUtil.debugSyncShowLoginDialog(this) }),
            DebugCase("8. 登录提示弹窗", { DebugSyncUtil.debugSyncShowLoginTips(this) }),
            DebugCase("9. 滤镜页内存不足弹窗", { DebugSyncUtil.debugLowMemoryDialog(this) }),
            DebugCase("10. 恢复设置页恢复失败toast", {
                DebugSyncUtil.debugSyncWidgetsCloudRestoreFailToast(this)
            }),
            DebugCase("11. 云备份关闭弹窗", { showFreeOfCostDialog() }),
            DebugCase("12-1. No files in the \"AnyScanner\" folder on Google Drive", { showBackupPendingTakeEffect() }),
            DebugCase("12-2. No restorable files", { showBackupFailedServerIssue() }),
            DebugCase("12-3. All restorable files have been restored", { showAllFileSubPlanRestoredDialog() }),
            DebugCase("13. 可恢复列表 Deleted locally", { showGotVipFilesDialog() }),
            DebugCase("14. 备份/恢复通知", { debugSwitchSyncNotification() }),
            DebugCase("15. 备份暂停时恢复完成toast", { DebugSyncUtil.debugSyncResumeRestoreToast(this) }),
            DebugCase("16. 内存不足阈值设置(滤镜页/Drive)", { showRamMemoryLimitDialog() }),
            DebugCase("17-1. 同步完成toast(新增)", { DebugSyncUtil.syncAddedFiles(this) }),
            DebugCase("17-2. 同步完成toast(删除)", { DebugSyncUtil.syncDeletedFlies(this) }),
            DebugCase("17-3. 同步完成toast(新增+删除)", { DebugSyncUtil.syncAddedAndDeletedFiles(this) }),
            DebugCase("18. 备份设置页(无限空间)", { DebugSyncUtil.syncShowUnlimitedBackupLayout(this) }),
        )
    }

    override fun getLayoutId() = R.layout.activity_debug_sync_list

    override fun initViews() {
        DebugPrefs.getInstance(this)

        finish()
    }

    override fun initData() {
        DebugPrefs.getInstance(this)
    }

    /**
     * The message depends on both flags: backup with email uses txt_file_backup_by_email, backup
     * alone uses txt_file_backup, and no backup passes null whatever isBackupEmail is.
     */
    fun showConfirmDialog(isBackup: Boolean, isBackupEmail: Boolean) {
        SyncDeleteDialog.Creator.createAndShow(
            this,
            isBackup,
            when {
                isBackup -> {
                    if (isBackupEmail) getString(R.string.txt_file_backup_by_email) else getString(R.string.txt_file_backup)
                }

                else -> null
            },
            object : SyncDeleteDialog.ResultListener {
                override fun onResult(isDeleteAnyway: Boolean) {

                }
            }
        ).show()
    }

    fun showDebugNewUserTips() {
        app.sync12.NewSyncGuideDialog().showDialog(supportFragmentManager)
    }

    fun showFreeOfCostDialog() {
        app.drive.dialog.SyncLogoutDialog(this, null).showDialog()
    }

    /**
     * Cases 12-1 to 12-3 route here and to the next two methods. Despite their names, each of
     * these methods only shows a toast with a different string resource.
     */
    fun showBackupPendingTakeEffect() {
        app.toast.ToastHelper.showToast(this, 2, getString(R.string.sync_data_info))
    }

    fun showBackupFailedServerIssue() {
        app.toast.ToastHelper.showToast(this, 2, getString(R.string.str_sync_result_push_failed))
    }

    fun showAllFileSubPlanRestoredDialog() {
        app.toast.ToastHelper.showToast(this, 2, getString(R.string.str_sync_result_updated))
    }

    fun showGotVipFilesDialog() {
        app.sync12.SyncInfoDialog().showDialog(supportFragmentManager)
    }

    fun debugSwitchSyncNotification() {
        app.drive.dialog.ConfirmDialog(this).showDialog()
    }

    fun showRamMemoryLimitDialog() {
        app.toast.ToastHelper.showToast(this, 2, getString(R.string.sync_slow))
    }
}
