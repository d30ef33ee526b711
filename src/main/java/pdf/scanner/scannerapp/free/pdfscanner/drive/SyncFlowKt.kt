/*
 * Reacts to an account-unavailable signal from SyncManager's connectivity channel; both helpers
 * decide from the signal's trigger and consume it by its id. showSignalDialog consumes a Silent
 * signal with no UI; otherwise, if the page is still live, it shows HomeSyncDialog, whose
 * confirmation opens SyncHomeActivity with the host account id and the signal's
 * fresh-authorization flag. finishSyncActivities closes the sync pages in the owner's task,
 * reopens MainActivity when that task has no live home page, and consumes only Silent signals.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.app.Activity
import app.sync12.HomeSyncDialog
import app.lifecycle.ActivityTracker
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import app.sync11.Sync3AccountUnavailableSignal
import app.sync.AccountState
import app.sync.SyncManager

/**
 * 展示账号不可用信号对应的提示 Dialog，并消费该信号。
 *
 * - Silent：不弹 Dialog，直接消费信号；
 * - 其余：页面仍有效时展示 [HomeSyncDialog]，确认后前往 SyncHomeActivity，并消费信号。
 */
internal fun showSignalDialog(
    activity: Activity,
    hostAccountId: String,
    signal: Sync3AccountUnavailableSignal
) {
    // 静默态：不弹 Dialog，仅消费信号
    if (signal.trigger == AccountState.Silent) {
        SyncManager.connectivityChannel.consume(signal.id)
        return
    }
    // A finishing or destroyed page returns here without calling consume, so a non-silent signal
    // is left unconsumed.
    if (activity.isFinishing || activity.isDestroyed) {
        return
    }
    HomeSyncDialog.Factory.create(activity, object : HomeSyncDialog.Listener {
        override fun onSyncConfirmed() {
            // 跳转 SyncHomeActivity
            SyncHomeActivity.Launcher.start(
                activity,
                hostAccountId = hostAccountId,
                requireFreshDriveAuthorization = signal.requireFreshDriveAuthorization,
            )
        }
    }).show()
    // Consumption follows show() directly rather than living in onSyncConfirmed, so the signal is
    // consumed whether or not the user confirms.
    SyncManager.connectivityChannel.consume(signal.id)
}

/**
 * 同任务内关闭所有 Sync 容器页面（SyncHomeActivity / SyncBackupActivity /
 * SyncRestoreActivity），基于 ActivityTracker 的活跃栈按宿主 Activity 的 taskId 筛选。
 */
internal fun finishSyncActivities(ownerActivity: Activity, signal: Sync3AccountUnavailableSignal) {
    val taskId = ownerActivity.getTaskId()
    val stack = ActivityTracker.activityStack
    // hasHome is computed before any page is finished; both scans hold the stack's monitor, and
    // filter builds a new list so finish() runs outside the lock.
    val hasHome = synchronized(stack) {
        stack.isNotEmpty() && stack.any { (it is MainActivity || it is SettingActivity) && !it.isFinishing && !it.isDestroyed && it.taskId == taskId }
    }
    val toFinish = synchronized(stack) {
        stack.filter { (it is SyncHomeActivity || it is SyncBackupActivity || it is SyncRestoreActivity) && !it.isFinishing && !it.isDestroyed && it.taskId == taskId }.toList()
    }
    toFinish.forEach { it.finish() }

    // 任务内没有 MainActivity / SettingActivity 时拉起主页
    if (!hasHome) {
        MainActivity.Launcher.start(ownerActivity.applicationContext)
    }

    // 静默态在此消费信号
    if (signal.trigger == AccountState.Silent) {
        // Non-silent signals are not consumed here; showSignalDialog consumes those.
        SyncManager.connectivityChannel.consume(signal.id)
    }
}
