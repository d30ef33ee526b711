/*
 * Bottom sheet for the home sync guide layout, with confirm and cancel buttons. Factory.create
 * builds the dialog and runs initContent before handing it out. setupAfterContent binds the two
 * buttons to shared click dispatchers and adds a cancel listener. show records an analytics event.
 */
package app.sync12

import ai.document.actions.ShareAndSyncClickListener
import ai.document.actions.ViewClickDispatcher
import android.app.Activity
import android.view.View
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.R

class HomeSyncDialog(activity: Activity, val listener: Listener?) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialog) {
    companion object {
        const val KIND = 0
    }

    interface Listener {
        fun onSyncConfirmed()
    }

    object Factory {
        fun create(activity: Activity, listener: Listener?): HomeSyncDialog {
            val result = HomeSyncDialog(activity, listener)
            // initContent runs here, so the caller receives a dialog that is already set up before
            // it calls show.
            result.initContent()
            return result
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_home_sync_guide
    }

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        val confirmButton = findViewById<View>(R.id.confirm)
        confirmButton?.setOnClickListener(ViewClickDispatcher(this, 4))
        val cancelButton = findViewById<View>(R.id.cancel)
        cancelButton?.setOnClickListener(ShareAndSyncClickListener(this, 3))
        this.setOnCancelListener(HomeSyncCancelListener())
    }

    override fun show() {
        super.show()
        // The event is logged only when super.show actually left the dialog visible, so a show
        // that did not take effect records nothing.
        if (isShowing) {
            AnalyticsLogger.instance.log("home", "home_sync_log_show")
        }
    }
}
