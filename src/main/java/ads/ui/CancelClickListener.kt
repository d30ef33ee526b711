package ads.ui

import android.view.View
import app.sync12.NameInputDialog

/** Cancel button of [NameInputDialog] (kind 1): the dialog closes. */
class CancelClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            1 -> (target as NameInputDialog).safeDismiss()
        }
    }
}
