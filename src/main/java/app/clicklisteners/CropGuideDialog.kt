/*
 * Full-screen guide dialog for cropping. Building its view logs a show event and wires the close
 * button to ActionClickListener2 action 0. It also turns the crop guide off in both AppSettings
 * and preferences, so the flag is cleared as soon as the guide is shown rather than when it is
 * closed. Closing by any route reaches onDismiss, which calls the listener.
 */
package app.clicklisteners

import analytics.EventLogger
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.data.AppSettings
import app.language.AppPreferences
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class CropGuideDialog : BaseDialogFragment() {
    /** Told when the guide closes. */
    var listener: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return 2131558838
    }

    override fun initView(view: View, activity: FragmentActivity) {
        EventLogger.logEvent("crop", "crop_guide_show")
        val close = view.findViewById<View>(R.id.ayn)
        close.setOnClickListener(
            ActionClickListener2(this, 0)
        )
        val context = getActivity()
        // When the fragment is not attached to an activity, neither setting is written.
        if (context != null) {
            val settings = AppSettings.getInstance(context)
            settings.showCropGuide = false
            AppPreferences.putBoolean(AppPreferences.getInstance(settings.context), "pb_iss_cd", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 2132017466)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // The window fills the screen with a transparent background so only the layout's own
            // content is drawn.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
