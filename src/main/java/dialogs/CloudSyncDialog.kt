/*
 * Shows the shared message layout as a Drive backup invite with a Later button and a positive
 * button, and reports outcomes to an optional [listener]. Subclasses change only the positive text
 * and the [onPositive] hook. Any dismissal reaches onDismiss, which tells the listener after the
 * base class has run.
 */
package dialogs

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Invites users of the first versions to back up their documents to Drive. */
open class CloudSyncDialog : BaseDialogFragment() {

    interface Listener {
        fun onDismiss()
        fun onConfirm()
    }

    var listener: Listener? = null

    protected open val positiveText: Int = R.string.core_ok

    protected open fun onPositive() {}

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun initView(view: View, activity: FragmentActivity) {
        view.findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_sync_invite_title)
        view.findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_sync_invite_message)
        view.findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_later)
            setOnClickListener { safeDismiss() }
        }
        view.findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(positiveText)
            // Order matters: the listener's onConfirm runs before a subclass's onPositive, and the
            // dialog closes only after both.
            setOnClickListener {
                listener?.onConfirm()
                onPositive()
                safeDismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every close, including Later, so onDismiss follows onConfirm after a positive
        // click.
        listener?.onDismiss()
    }
}
