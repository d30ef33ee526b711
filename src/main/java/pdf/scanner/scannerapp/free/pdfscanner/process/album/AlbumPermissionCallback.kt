/*
 * Reacts to the storage-settings dialog: confirming closes the picker only when the permission
 * level is 0, and cancelling posts message 123 to the activity's handler after one second.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import app.ui.dialog.StorageSetDialog
import app.permission.MediaPermissions

// 存储权限设置弹窗回调：确认后权限等级为0则关闭页面，取消时延迟发送消息
class AlbumPermissionCallback(val activity: SelectPhotoFromAlbumActivity) :
    StorageSetDialog.StorageSettingsListener {

    override fun onConfirm() {
        // 权限等级为0直接关闭页面
        if (MediaPermissions.getStoragePermissionLevel(activity) == 0) {
            activity.finish()
        }
    }

    override fun onCancel() {
        // 延迟1秒发送消息123
        activity.messageHandler.sendEmptyMessageDelayed(123, 1000)
    }
}
