/*
 * Full-screen sync information overlay. onCreateDialog adds a translucent status bar, and onStart
 * sizes the window to the whole screen on a transparent background. initView fills in the title
 * and sends both ok and root taps to ActivityActionHandler(this, 6). It gives the close view a
 * FolderListLambda(3) handler and the crop view a no-op handler. Each time the view is built, it
 * also writes false to the pb_is_ii preference.
 */
package app.sync12

import ai.document.actions.ActivityActionHandler
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.click.FolderListLambda
import app.data.AppSettings
import app.language.AppPreferences
import app.ui2.BaseDialogFragment
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class SyncInfoDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sync_info
    }

    override fun initView(view: View, activity: FragmentActivity) {
        val confirm = view.findViewById<View>(R.id.ok)
        confirm.setOnClickListener { ActivityActionHandler(this, 6).invoke(it) }
        val title = view.findViewById<AppCompatTextView>(R.id.title)
        // The title is the sync_info_title_new format string, filled with the post_text string as
        // its argument.
        title.text = activity.getString(R.string.sync_info_title_new, activity.getString(R.string.post_text))
        // Root taps reuse the ok handler, throttled to one every 600 ms.
        view.setThrottledClickListener(600L, ActivityActionHandler(this, 6))
        val close = view.findViewById<View>(R.id.info_close)
        close.setDefaultThrottledClickListener(FolderListLambda(3))
        val crop = view.findViewById<View>(R.id.btn_crop)
        // The no-op handler keeps taps on the crop view from falling through to the root listener.
        crop.setDefaultThrottledClickListener(ActionHandler(0))
        val factory = AppSettings.FACTORY
        val appSettings = factory.getInstance(activity)
        val pref = appSettings.appContext
        val pfac = AppPreferences.factory
        val settings = pfac.getInstance(pref)
        // The preferences are reached through the AppSettings instance's appContext. The flag is
        // written on every initView call, not just the first.
        settings.putBoolean2("pb_is_ii", false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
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
