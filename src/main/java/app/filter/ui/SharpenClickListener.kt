/*
 * Selects the sharpen filter on the adjust panel, refreshes the panel's selection, then logs an
 * adjust-details analytics event.
 */
package app.filter.ui

import android.view.View
import app.util4.AnalyticsLogger
import filtertype.FilterType
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView

/** The adjust panel's sharpen tab (ClickHandler kind 0). */
class SharpenClickListener(private val panel: AdjustFilterBottomView) : View.OnClickListener {
    override fun onClick(v: View?) {
        panel.selectedType = FilterType.SHARPEN
        panel.updateSelection()
        // The event is logged on every tap, after the panel has been updated.
        AnalyticsLogger.logFilter("adjust_details_click")
    }
}
