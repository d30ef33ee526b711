/*
 * Shows the shared message layout as a one-button tip: the negative button is hidden and OK closes
 * the tip. Any dismissal reaches onDismiss, which calls the listener after the base class, so the
 * home screen learns the tip closed however it was closed.
 */
package dialogs

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Home-screen tip for users who have not scanned yet; tells [listener] when it closes. */
class GuideDialog : BaseDialogFragment() {

    interface Listener {
        fun onDismiss()
    }

    /**
     * Optional; when null, closing the tip tells no one.
     */
    var listener: Listener? = null

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun initView(view: View, activity: FragmentActivity) {
        view.findViewById<TextView>(R.id.core_dialog_title).setText(R.string.core_guide_dialog_title)
        view.findViewById<TextView>(R.id.core_dialog_message).setText(R.string.core_guide_dialog_message)
        view.findViewById<View>(R.id.core_dialog_negative).visibility = View.GONE
        view.findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_ok)
            setOnClickListener { safeDismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
