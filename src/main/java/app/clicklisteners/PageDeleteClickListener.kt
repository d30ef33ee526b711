package app.clicklisteners

import android.view.View

/** The second row of the crop screen's page sheet: closes the sheet without deleting the page. */
class PageDeleteClickListener(private val sheet: PageDeleteSheet, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        sheet.dismissAllowingStateLoss()
    }
}
