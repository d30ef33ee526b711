/*
 * Asks the user to turn on sync in a bottom sheet and logs sync_enable_show before its content is
 * set up. The ok view gets DialogClickListener with kind 0, which updates sync state and
 * dismisses. The cancel view and cancelling the sheet each go to their own listener.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ActionClickListener
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.melbeno.sync.ListFragmentContext
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger

class SyncEnableDialog(
    activity: FragmentActivity,
    val syncHandler: ListFragmentContext?
) : BaseBottomSheetDialog(activity, R.style.BottomSheetTheme) {


    companion object {
        const val DEFAULT_POSITION: Int = 0
    }

    override fun getLayoutId(): Int = R.layout.sync_dialog

    override fun setupBeforeContent() {
        AnalyticsLogger.logSyncEvent("sync_enable_show")
    }

    override fun setupAfterContent() {
        val syncSwitch = findViewById<View>(R.id.okItem)
        syncSwitch?.setOnClickListener(DialogClickListener(this, DEFAULT_POSITION))

        val dismissButton = findViewById<View>(R.id.cancelItem)
        dismissButton?.setOnClickListener(ActionClickListener(this, 2))

        setOnCancelListener(SyncEnableCancelListener())

    }
}
