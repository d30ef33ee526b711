/*
 * Single-argument function object whose index selects what it does with target: set the batch
 * filter, apply filters, test set membership, dismiss a dialog, or open the OCR language screen
 * from settings. Each branch casts target, and for index 2 also p1, to the type it needs, and a
 * mismatch throws ClassCastException. Index 2 returns a Boolean, and every other branch returns
 * Unit.
 */
package app.batch.adapter

import app.context.LookAroundDialog
import app.filter.BaseGroupFilter
import app.setting.sync.SettingFragment
import app.share.ui.ShareDialog
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditFilterListAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity
import android.content.Intent

class ClickHandler(val target: Any, val index: Int) : (Any?) -> Any? {
     override fun invoke(p1: Any?): Any? {
        var unit: Any? = null
        when (index) {
            0 -> {
                val activity = target as BatchEditAiDocumentActivity
                // Stays null when there is no filter adapter or the selected position is outside
                // the list, for example -1, or 3 with three items. In that case setProcessor
                // receives null.
                var filterInRange: BaseGroupFilter? = null
                val filterAdapter: BatchEditFilterListAdapter? = activity.filterAdapter
                if (filterAdapter != null) {
                    val list = filterAdapter.items
                    val size = list.size
                    val selectedPosition = filterAdapter.selectedPosition
                    if (selectedPosition < size && selectedPosition >= 0) filterInRange = list[selectedPosition]
                }
                activity.fileAdapter.setProcessor(filterInRange)
                unit=Unit
            }
            1 -> {
                val filterActivity = target as FilterActivity
                filterActivity.applyFilters(true)
                 unit=Unit
            }
            2 -> {
                // Returns the membership result directly rather than Unit, and p1 must be a
                // non-null String or the cast throws.
                return (target as LinkedHashSet<String>).contains(p1 as String)
            }
            3 -> {
                val shareDialog = target as ShareDialog
                shareDialog.dismiss()
                unit=Unit
            }
            4 -> {
                val lookAroundDialog = target as LookAroundDialog
                lookAroundDialog.dismiss()
                // The flag holder is reset to false after the dialog is dismissed and before the
                // analytics event is logged.
                lookAroundDialog.getFlagHolder().set(false)
                AnalyticsLogger.logScanAsk("scan_ask_click_looking_around")
                unit=Unit
            }
            else -> {
                val settingFragment = target as SettingFragment
                val activity = settingFragment.getActivity()
                // getActivity returns null when the fragment is not attached. Then no screen
                // opens, but the analytics event is still logged.
                if (activity != null) {
                    val i = Intent(activity, SelectOCRLanActivity::class.java)
                    i.putExtra("ei_ft", 1)
                    activity.startActivity(i)
                }
                AnalyticsLogger.logSettings("settings_recognition_click")
                unit=Unit
            }
        }
        return unit
    }
}
