/*
 * Full-screen, undimmed guide overlay. onCreateDialog makes the status bar translucent and removes
 * the dim, and onStart stretches the window over the whole screen on a transparent background.
 * initView routes the ok button and any tap on the root view through ClickRouter(this, 9), then
 * logs that the guide was shown. Each dismissal clears guideShowing on the owner's activity when
 * an owner is set.
 */
package app.sync12

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.crop.detect.ClickRouter
import app.ui2.BaseDialogFragment
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

class NewSyncGuideDialog : BaseDialogFragment() {
    var owner: MainActivity.NewSyncGuideOwner? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Clearing the dim flag and setting the dim amount to 0 leave the activity behind fully
        // visible under the guide.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.0f)
        return dialog
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_new_sync_guide
    }

    override fun initView(view: View, activity: FragmentActivity) {
        val confirm = view.findViewById<View>(R.id.ok)
        confirm.setOnClickListener { ClickRouter(this, 9).invoke(it) }
        // Taps anywhere on the root view go through the same router as ok, throttled to one every
        // 600 ms.
        view.setThrottledClickListener(600L, ClickRouter(this, 9))
        val crop = view.findViewById<View>(R.id.btn_crop)
        // ActionHandler(0) does nothing, so taps on the crop view are taken by it and do not reach
        // the root listener.
        crop.setDefaultThrottledClickListener(ActionHandler(0))
        AnalyticsLogger.instance.log("home", "guide_newsync_show")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The flag is reset on every dismissal, whatever button or tap caused it.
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
