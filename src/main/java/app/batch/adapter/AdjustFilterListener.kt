/*
 * Connects the adjust-filter bottom view to the batch editor's page adapter. Each slider change
 * writes the value into the shared filter state, hands the adapter a fresh cloned filter list and
 * rebinds every page so the preview follows the slider. Closing the panel hides it, first putting
 * the saved filters back on the adapter if the state differs from them.
 */
package app.batch.adapter

import android.annotation.SuppressLint
import app.filter.BaseGroupFilter
import filtertype.FilterType
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView

class AdjustFilterListener(
    val filterState : BaseGroupFilter,
    val activity : BatchEditAiDocumentActivity,
    val savedFilters : ArrayList<BaseGroupFilter.AdjustableFilterModel>
) : AdjustFilterBottomView.AdjustListener {
    @SuppressLint("NotifyDataSetChanged")
    override fun onModeChanged(flag: Boolean) {
        // When flag is false and the live state no longer matches the saved list, the adapter gets
        // the saved filters back and every page is rebound with them.
        if (!flag && filterState.hasChanges(savedFilters)) {
            val adapter = activity.fileAdapter
            adapter.results = savedFilters
            val pageCount = adapter.pages.size
            for (i in 0..<pageCount) {
                // No payload is passed, so the adapter does a full rebind and re-renders the
                // page.
                adapter.notifyItemChanged(i)
            }
        }
        activity.setAdjustFilterVisible(false)
    }

    override fun onValueChanged(adjustableType: FilterType, value: Float) {
        filterState.setFilterValue(adjustableType, value)
        val adapter = activity.fileAdapter
        // The value is stored in filterState before cloning, so the list the adapter receives
        // already contains this change.
        adapter.results = filterState.cloneFilters()
        val pageCount = adapter.pages.size
        for (i in 0..<pageCount) {
            adapter.notifyItemChanged(i)
        }
    }
}
