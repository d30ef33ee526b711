package dialogs

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Reminds newer users to turn on Drive backup; "turn on" opens the backup settings. */
class BackupReminderDialog : BaseDialogFragment() {

    interface Listener {
        fun onDismiss()
        fun onConfirm()
        fun onOpenSync()
    }

    var listener: Listener? = null

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun initView(view: View, activity: FragmentActivity) {
        view.findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_sync_invite_title)
        view.findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_sync_invite_message)
        view.findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_later)
            setOnClickListener { safeDismiss() }
        }
        view.findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_sync_invite_open)
            setOnClickListener {
                listener?.onConfirm()
                listener?.onOpenSync()
                safeDismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
