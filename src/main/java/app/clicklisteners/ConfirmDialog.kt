/*
 * Two-button dialog. The R.id.azu view is wired to ConfirmClickListener and R.id.azp to
 * DriveClient, each with this dialog as target and action 0. The listener starts null and offers
 * confirm and cancel callbacks.
 */
package app.clicklisteners

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class ConfirmDialog : BaseDialogFragment() {
    var listener: Listener? = null
    override fun getLayoutId(): Int {
        return 2131558839
    }

    override fun initView(view: View, activity: FragmentActivity) {
        view.findViewById<View>(R.id.azu)
            .setOnClickListener(ConfirmClickListener(this, 0))
        view.findViewById<View>(R.id.azp)
            .setOnClickListener(DriveClient(this, 0))
    }

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }
}
