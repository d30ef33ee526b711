/*
 * Handles a click by kind. Kind 1 selects the contrast filter on the adjust panel and refreshes
 * its selection, and the other kinds run the target screen's back handling.
 */
package app.crop.detect

import android.app.Activity
import android.view.View
import filtertype.FilterType
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView

/**
 * Kind 1: the adjust panel's contrast tab. Kind 2: a screen's back button.
 */
class ContrastClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any kind other than 1, not only 2, falls to the back branch, so the target must then be
        // an Activity.
        when (kind) {
            1 -> {
                val panel = target as AdjustFilterBottomView
                panel.selectedType = FilterType.CONTRAST
                panel.updateSelection()
            }
            else -> (target as Activity).onBackPressed()
        }
    }
}
