/*
 * Runs one of five click actions, picked by actionId, and casts target to the screen that action
 * expects, so a mismatched pair throws ClassCastException on the first click. Id 0 toggles
 * apply-to-all on the filter screen. Id 1 closes the move screen, 2 resets the file search, and 3
 * forwards the click to the item host as action 1. Any other id asks the debug screen to show the
 * guide.
 */
package app.filter.ui

import ads.ui.ItemActionHost
import android.view.View
import app.data.AppSettings
import app.util4.AnalyticsLogger
import imagefilter.SuperMivoRa
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugActivity

class ActionClickListener2(
    private val target: Any,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                val activity = target as FilterActivity

                // Every click hides the apply tip and marks it seen before the toggle flips.
                activity.applyTipController?.markTipsSeen()
                activity.applyTipController?.hide()
                // The toggle state lives in v's selection, and autoFilterEnabled and toolText copy
                // it.
                v.isSelected = !v.isSelected
                activity.autoFilterEnabled = v.isSelected
                activity.toolText?.let {
                    it.isSelected = v.isSelected
                }
                if (v.isSelected) {
                    val adapter = activity.thumbnailAdapter
                    // With no thumbnail adapter, turning the toggle on only flips the flags, and
                    // no filter is reapplied or saved.
                    if (adapter != null) {
                        val appliedFilter = adapter.currentFilter()
                        activity.pagerAdapter?.let { pager ->
                            pager.switchFilter(
                                newFilterType = appliedFilter.filterType,
                                currentItem = activity.currentPage,
                                force = true
                            )
                        }
                        activity.removeDeselectedAi()
                        // Pending AI work resumes only when the adapter's current filter is a
                        // SuperMivoRa.
                        if (appliedFilter is SuperMivoRa) {
                            activity.resumePendingAi()
                        }
                        activity.currentFilterType?.let { filterType ->
                            AppSettings.getInstance(activity).setFilterType(filterType)
                        }
                        activity.updateBannerState()
                    }
                }

                // ocrFinished is true after every click, whichever way the toggle went.
                if (!activity.ocrFinished) {
                    activity.ocrFinished = true
                }

                // The logged suffix follows toolImage's selection, not v's, and a null toolImage
                // logs "off".
                val switchPart = if (activity.toolImage?.isSelected == true) "on" else "off"
                AnalyticsLogger.logFilter("filter_applyall_click_$switchPart")
                Unit
            }
            1 -> {
                (target as MoveMelbeNoActivity).finish()
                Unit
            }
            2 -> {
                val activity = target as FileSearchActivity

                activity.searchTextET.setText("")
                activity.searchTag = null
                activity.updateSearchTag()
                activity.performSearch()
                Unit
            }
            3 -> {
                (target as ItemActionHost).host.onAction(v, 1)
                Unit
            }
            else -> {
                // This cast throws for any other type, and once it passes, target can be used as
                // the listener below.
                target as DebugActivity

                // DebugActivity is the debug-type listener itself; the welcome page is its guide.
                val action: AdManagerBanner.DebugTypeListener? = target
                action?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_GUIDE)
                Unit
            }
        }
    }
}
