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
        // Leaving adjust mode (flag false) with changes restores the saved filters and redraws
        // every page. The panel is hidden in either case.
        if (!flag && filterState.hasChanges(savedFilters)) {
            val bEAdapter = activity.fileAdapter
            bEAdapter.results = savedFilters
            val listSize = bEAdapter.pages.size
            for (i in 0..<listSize) {
                // No payload is passed, so the adapter does a full rebind and re-renders the
                // page.
                bEAdapter.notifyItemChanged(i)
            }
        }
        activity.setAdjustFilterVisible(false)
    }

    /**
     * Each value change is applied at once to all pages, not just the visible one.
     */
    override fun onValueChanged(adjustableType: FilterType, value: Float) {
        filterState.setFilterValue(adjustableType, value)
        val bEAdapter2 = activity.fileAdapter
        bEAdapter2.results = filterState.cloneFilters()
        val listSize2 = bEAdapter2.pages.size
        for (j in 0..<listSize2) {
            bEAdapter2.notifyItemChanged(j)
        }
    }
}
