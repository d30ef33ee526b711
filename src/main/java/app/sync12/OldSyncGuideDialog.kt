/*
 * Full-screen sync guide overlay with confirm, cancel, close and crop views. onCreateDialog only
 * adds a translucent status bar, so the default dim behind stays. onStart widens the window to the
 * whole screen on a transparent background. initView wires confirm and cancel to shared
 * dispatchers, logs the show event, and lets a tap on the root view close the dialog. Dismissal
 * clears the owner activity's guideShowing flag, and a cancel also logs a close event.
 */
package app.sync12

import ai.document.actions.ActivityClickDispatcher
import ai.document.actions.SwitchClickListenerC
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

class OldSyncGuideDialog : BaseDialogFragment() {
    @JvmField
    var owner: MainActivity.OldSyncGuideOwner? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sync_guide
    }

    override fun initView(view: View, activity: FragmentActivity) {
        val confirm = view.findViewById<View>(R.id.confirm)
        confirm.setOnClickListener(ActivityClickDispatcher(this, 5))
        val cancel = view.findViewById<View>(R.id.cancel)
        cancel.setOnClickListener(SwitchClickListenerC(this, 3))
        AnalyticsLogger.instance.log("home", "guide_oldsync_show")
        // Root taps are throttled to one every 600 ms and dismiss the dialog through close().
        view.setThrottledClickListener(600L) { close() }
        val close = view.findViewById<View>(R.id.btn_close)
        // ActionHandler(0) does nothing, so taps on btn_close and btn_crop stop at those views and
        // do not reach the root listener that closes the dialog.
        close.setDefaultThrottledClickListener(ActionHandler(0))
        val crop = view.findViewById<View>(R.id.btn_crop)
        crop.setDefaultThrottledClickListener(ActionHandler(0))
    }

    /**
     * dismissAllowingStateLoss does not throw when the activity state has already been saved.
     */
    fun close() = dismissAllowingStateLoss()

    override fun onCancel(dialog: DialogInterface) {
        // This runs only for a cancel, such as back or an outside touch. Closing through close()
        // is a plain dismiss and logs nothing here.
        AnalyticsLogger.instance.log("home", "guide_oldsync_close")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        owner?.activity?.guideShowing = false
    }

    override fun onStart() {
        // Runs after super.onStart(), so the full-screen size and transparent background override
        // the base sizing.
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val finalWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val finalHight: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val window: Window? = dialog.window
            if (window != null) {
                    window.setLayout(finalWidth, finalHight)
                    window.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
    }
}
