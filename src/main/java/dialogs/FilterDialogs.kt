package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** "Something went wrong" (low storage or a failed save). */
object ErrorDialog {
    fun create(activity: Activity): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(R.string.filter_save_error)
        .setPositiveButton(android.R.string.ok, null)
        .create()
}

/** The saving progress shown while Done writes the pages. */
class ProcessingDialog : DialogFragment() {
    private var progress = 0

    /** The dialog's window content, which holds [showRunnable] while a delayed show is pending. */
    val contentView: View? get() = dialog?.window?.decorView

    /** Shows the dialog again when posted on [contentView]. */
    val showRunnable = Runnable { (dialog as? ProgressDialog)?.show() }

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): android.app.Dialog {
        val dialog = ProgressDialog(requireContext())
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.max = 100
        dialog.progress = progress
        isCancelable = false
        return dialog
    }

    fun showProgress(manager: FragmentManager, progress: Int) {
        this.progress = progress
        (dialog as? ProgressDialog)?.progress = progress
        if (!isAdded && !manager.isStateSaved) {
            show(manager, "processing")
        }
    }

    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
