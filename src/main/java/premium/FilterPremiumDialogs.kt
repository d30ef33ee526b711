/*
 * Wraps two AlertDialogs for the filter flow. NoNetworkDialog can only be built through create,
 * which wires its three buttons and cancelling to the Listener, so onCancel can come from the
 * button or from back or outside taps. RemoveAiDialog builds its dialog in setup, and any
 * dismissal, including OK, runs onClose.
 */
package premium

import android.app.Activity
import android.app.AlertDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Offline while the AI filter is wanted: cancel, retry or open the network settings. */
class NoNetworkDialog private constructor(private val dialog: AlertDialog) {
    interface Listener {
        fun onCancel()
        fun onRetry()
        fun onOpenSettings()
    }

    val isShowing: Boolean get() = dialog.isShowing

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(activity: Activity, listener: Listener): NoNetworkDialog {
            val dialog = AlertDialog.Builder(activity)
                .setMessage(R.string.filter_no_network)
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onCancel() }
                .setPositiveButton(R.string.filter_retry) { _, _ -> listener.onRetry() }
                .setNeutralButton(R.string.filter_network_settings) { _, _ -> listener.onOpenSettings() }
                .setOnCancelListener { listener.onCancel() }
                .create()
            return NoNetworkDialog(dialog)
        }
    }
}

/** Offered on Done instead of the paywall once: lists the AI pages; closing it runs [onClose]. */
class RemoveAiDialog(private val activity: Activity, private val message: String, private val onClose: () -> Unit) {
    private var dialog: AlertDialog? = null

    /**
     * This is false until setup has run, because dialog is still null.
     */
    val isShowing: Boolean get() = dialog?.isShowing == true

    fun setup() {
        dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClose() }
            .create()
    }

    /**
     * Calling show before setup is a silent no-op.
     */
    fun show() {
        dialog?.show()
    }
}
