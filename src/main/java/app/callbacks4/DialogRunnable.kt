/*
 * A deferred task chosen by kind. Kinds 0 and 1 cast their three arguments and pass them to fl.a
 * and n1_2.a. Any other kind restores a FileSizeDialog: it shows the RecyclerView and hides the
 * other view, re-enables and fully shows four buttons, and replays the selected size to the
 * dialog. It then sets the bottom sheet height to WRAP_CONTENT and posts a follow-up
 * BottomSheetRunnable.
 */
package app.callbacks4

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.log.ErrorLogger
import app.ui.callbacks.BottomSheetRunnable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.inmobi.media.fl
import com.inmobi.media.il
import com.inmobi.media.n1_2
import pdfexport.sizedialog.FileSizeDialog

/**
 * [Runnable] that runs one of several tasks, chosen by [kind], on three captured arguments.
 */
internal class DialogRunnable(
    private val target: Any?,

    private val view: Any?,

    private val presenter: Any?,

    private val kind: Int,
) : Runnable {

    override fun run() {
        // Each cast assumes the constructor arguments match kind. A mismatch throws
        // ClassCastException when run() executes, not when the object is built.
        when (kind) {
            0 -> fl.a(
                target as il,
                view as ImageView,
                presenter as Pair<Uri, String>,
            )

            1 -> n1_2.a(
                target as n1_2,
                view as Function0<*>,
                presenter as Function1<*, *>,
            )

            else -> {
                (target as RecyclerView?)?.visibility = View.VISIBLE
                (view as View?)?.visibility = View.GONE
                val fragment: FileSizeDialog = presenter as FileSizeDialog
                fragment.exportButton?.isEnabled = true
                fragment.primaryButton?.isEnabled = true
                // Alpha 1.0 draws each button fully opaque, and this goes together with setting
                // isEnabled back to true.
                fragment.exportButton?.alpha = 1.0f
                fragment.primaryButton?.alpha = 1.0f
                fragment.watchAdButton?.isEnabled = true
                fragment.removeAdButton?.isEnabled = true
                fragment.watchAdButton?.alpha = 1.0f
                fragment.removeAdButton?.alpha = 1.0f
                // Replays the current choice to the dialog. The adapter's selected pageSizes entry
                // supplies its second value as a float, together with selectedBadge. If there is
                // no adapter, nothing is replayed.
                fragment.sizeAdapter?.let { adapter ->
                    val bytes = adapter.pageSizes[adapter.selectedEnumPosition].second
                    fragment.onSizeSelected(bytes.toFloat(), adapter.selectedBadge)
                }
                // A failure here is logged, not thrown out of the posted task. One example is a
                // ClassCastException when the dialog is not a BottomSheetDialog.
                try {
                    val dialog = fragment.dialog
                    val sheet = (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    if (sheet != null) {
                        val params = sheet.layoutParams
                        if (params != null) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                    val content = fragment.view
                    // Posting defers BottomSheetRunnable (kind 2) to a later message on the view's
                    // thread. If the fragment has no view, the follow-up never runs.
                    if (content != null) content.post(BottomSheetRunnable(fragment, 2))
                } catch (e: Exception) {
                    ErrorLogger.logError("osdofff", e)
                }
            }
        }
    }
}
