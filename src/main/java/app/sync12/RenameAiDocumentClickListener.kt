package app.sync12

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.language.FileUtils

/**
 * Rename button of [RenameAiDocumentDialog]: an invalid or taken name shows its error; the same
 * name only closes; a new name goes to the listener, then the dialog closes.
 */
class RenameAiDocumentClickListener(
    private val dialog: RenameAiDocumentDialog,
    private val activity: FragmentActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val newName = dialog.nameEditText?.text?.toString()?.trim() ?: ""
        val result = FileUtils.validateFileName(newName)
        val error = when {
            result != 1 -> result
            dialog.existingNames.contains(newName) -> -5
            else -> null
        }
        if (error != null) {
            dialog.errorText?.text = dialog.getResultMessage(activity, error)
            dialog.errorText?.visibility = View.VISIBLE
            return
        }
        val document = dialog.document
        if (document != null && newName != document.displayName) {
            dialog.listener?.onRenamed(document, newName)
        }
        dialog.dismissAllowingStateLoss()
    }
}
