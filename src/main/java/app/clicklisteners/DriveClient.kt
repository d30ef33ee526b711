package app.clicklisteners

import android.view.View

/** The cancel button of [ConfirmDialog] (named so by the dialog): tells the listener, then closes. */
class DriveClient(private val dialog: ConfirmDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.listener?.onCancel()
        dialog.dismissAllowingStateLoss()
    }
}
