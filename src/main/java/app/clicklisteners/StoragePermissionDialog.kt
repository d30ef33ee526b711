/*
 * Bottom sheet that explains the storage permission. The Factory builds it and calls initContent
 * before returning it. setupAfterContent blocks closing by an outside touch, sends the cancel
 * button to DialogClickListener action 0, which dismisses, and sends the start button to
 * StorageSettingsClickListener action 0, which tries to open a storage-related screen.
 */
package app.clicklisteners

import android.view.View
import app.ads2.BaseStatusBarActivity
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * 存储权限说明
 */
class StoragePermissionDialog(val activity: BaseStatusBarActivity):
    BaseBottomSheetDialog(
        activity,
        2132017462
    ) {
    companion object Factory {
        fun create(activity: BaseStatusBarActivity): StoragePermissionDialog {
            val dialog = StoragePermissionDialog(activity)
            //初始化内容
            dialog.initContent()
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return 2131558784
    }

    override fun setupBeforeContent() {

    }

    override fun setupAfterContent() {
        setCanceledOnTouchOutside(false)
        //cancel
        val cancel: View? = findViewById<View>(R.id.azp)
        // Each button is wired only if the layout has that view.
        if (cancel != null) {
            cancel.setOnClickListener(DialogClickListener(this, 0))
        }
        //启动
        val startSettings: View? = findViewById<View>(R.id.azu)
        if (startSettings != null) {
            startSettings.setOnClickListener(StorageSettingsClickListener(this, 0))
        }
    }
}
