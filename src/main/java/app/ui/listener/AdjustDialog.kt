package app.ui.listener

import android.app.Activity
import android.view.View
import app.filter.ui.MenuClickListener
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterHelper

/**
 * Asks whether an adjustment goes to the current page or to all pages. "All pages" is
 * TaggedClickListener kind 0, "current page" MenuClickListener kind 1 and cancelling
 * TaggedCancelListener kind 0; each hides the adjust panel through [filterHelper].
 */
class AdjustDialog(activity: Activity, @JvmField val filterHelper: AdjustFilterHelper? = null) : BaseBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_adjust_ask

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<View>(R.id.adjust_all_pages)?.setOnClickListener(TaggedClickListener(this, 0))
        findViewById<View>(R.id.adjust_current_page)?.setOnClickListener(MenuClickListener(this, 1))
        setOnCancelListener(TaggedCancelListener(this, 0))
    }
}
