package app.clicklisteners

import android.view.View

/** The confirm button of [ConfirmDialog]: tells the listener, then closes. */
class ConfirmClickListener(private val dialog: ConfirmDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.listener?.onConfirm()
        dialog.dismissAllowingStateLoss()
    }
}
