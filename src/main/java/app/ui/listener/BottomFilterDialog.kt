/*
 * The choices reach the caller only through three callback fields, which create fills from one
 * Callbacks object before calling initContent.
 */
package app.ui.listener

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ai.document.actions.ViewClickHandler
import app.clicklisteners.DialogActionClickListener
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The "no network" sheet of the AI filter: retry once online, open the network settings, or close.
 * [create] routes the three choices to a [Callbacks].
 */
class BottomFilterDialog(activity: Activity) : BaseBottomSheetDialog(activity) {
    /**
     * These are JvmField so the click and cancel listener classes built with this dialog can read
     * them as plain public fields.
     */
    @JvmField var cancelCallback: CancelCallback? = null
    @JvmField var listener: TapListener? = null
    @JvmField var retryListener: RetryListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_no_network

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        // The close icon, retry button and settings text each get their own listener class and
        // kind number; the settings text's clicks go through setThrottledClickListener with 600
        // ms.
        setOnCancelListener(DialogCancelListener(this))
        findViewById<View>(R.id.iv_net_close)?.setOnClickListener(ActionClickListener(this, 0))
        findViewById<View>(R.id.btn_net_retry)?.setOnClickListener(DialogActionClickListener(this, 1))
        findViewById<AppCompatTextView>(R.id.tv_net_settings)?.setThrottledClickListener(600L, ViewClickHandler(this, 4))
    }

    interface Callbacks {
        fun dismissDialog()
        fun retryAfterConnect()
        fun openWirelessSettings()
    }

    fun interface CancelCallback {
        fun onCancelled()
    }

    fun interface TapListener {
        fun onTap()
    }

    fun interface RetryListener {
        fun onRetry()
    }

    companion object {
        /** A sheet whose close, settings and retry choices go to [callbacks]. */
        @JvmStatic
        fun create(activity: Activity, callbacks: Callbacks): BottomFilterDialog {
            val dialog = BottomFilterDialog(activity)
            // The names do not match one to one: cancelling maps to dismissDialog, the tap
            // listener opens the wireless settings, and retry maps to retryAfterConnect.
            dialog.cancelCallback = CancelCallback { callbacks.dismissDialog() }
            dialog.listener = TapListener { callbacks.openWirelessSettings() }
            dialog.retryListener = RetryListener { callbacks.retryAfterConnect() }
            dialog.initContent()
            return dialog
        }
    }
}
