package app.clicklisteners

import android.view.View

/** The close button of the page-grid guide. */
class FileDetailsGuideClickListener(private val dialog: FileDetailsGuideDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismissAllowingStateLoss()
    }
}
