/*
 * Builds a plain dialog on the shared message layout, hiding the message and putting the preloaded
 * exit ad's view in the container. Call setup before show, because it sets the content and the
 * click handlers. Cancel only dismisses; Exit dismisses and then runs onExit.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ads.ExitNativeAd
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Asks before leaving the app, with the preloaded exit native ad in the middle. */
class ExitDialog(
    private val activity: Activity,
    private val ad: ExitNativeAd,
    private val onExit: () -> Unit
) : Dialog(activity) {

    fun setup() {
        setContentView(R.layout.dialog_core_message)
        findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_exit_title)
        findViewById<View>(R.id.core_dialog_message).visibility = View.GONE
        val container = findViewById<FrameLayout>(R.id.core_dialog_container)
        // Without a loaded view the container stays empty. A view can have only one parent, so it
        // is detached from any earlier one before addView, which would throw otherwise. The ad
        // then records this container.
        ad.adView?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            container.addView(adView)
            ad.container = container
        }
        findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_cancel)
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_exit_confirm)
            setOnClickListener {
                dismiss()
                onExit()
            }
        }
    }
}
