/*
 * Dialog whose two rows act on one crop host: lay_undo runs the page delete path of
 * MultiActionClickListener kind 0, and lay_redo gets PageDeleteClickListener kind 0. cropHost must
 * be set before a click for any deletion to happen.
 */
package app.clicklisteners

import android.view.View
import app.crop.detect.CropActivityHolder
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class PageDeleteSheet : BaseDialogFragment() {

    var cropHost: CropActivityHolder? = null

    override fun getLayoutId(): Int = R.layout.dialog_page_action

    override fun initView(view: View, host: androidx.fragment.app.FragmentActivity) {
        view.findViewById<View>(R.id.lay_undo).setOnClickListener(
            MultiActionClickListener(
                this, 0
            )
        )
        view.findViewById<View>(R.id.lay_redo).setOnClickListener(
            PageDeleteClickListener(
                this, 0
            )
        )
    }
}
