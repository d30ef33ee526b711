package app.clicklisteners

import android.view.View
import app.sync12.RenameMelbeNoDialog

/** Cancel button of [RenameMelbeNoDialog] (kind 3): the dialog closes. */
class DialogCancelClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            3 -> (target as RenameMelbeNoDialog).dismissAllowingStateLoss()
        }
    }
}
