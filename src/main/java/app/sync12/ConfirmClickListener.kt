package app.sync12

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.language.FileUtils

/**
 * Confirm button of [NewNameInputDialog]: an invalid or taken name shows its error and keeps the
 * dialog open; a good name goes to the listener and the dialog closes.
 */
class ConfirmClickListener(
    private val dialog: NewNameInputDialog,
    private val activity: FragmentActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val name = dialog.nameInput?.text?.toString() ?: ""
        val result = FileUtils.validateFileName(name)
        val error = when {
            result != 1 -> result
            dialog.existingNames.contains(name) -> -5
            else -> null
        }
        if (error != null) {
            dialog.errorView?.text = dialog.errorMessageFor(activity, error)
            dialog.errorView?.visibility = View.VISIBLE
            return
        }
        dialog.listener?.onNameConfirmed(name)
        dialog.safeDismiss()
    }
}
