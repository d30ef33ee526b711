/*
 * Runs one of four actions on a target passed as Any, chosen by type: relayout a gradient text
 * view, show the remove AI dialog on the filter screen, refresh the sort adapter, or, for any
 * other type, execute a ScheduledAction. Each cast throws ClassCastException when the target does
 * not match its type.
 */
package app.ui.motion

import app.work.ScheduledAction
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.GradientYellowTextView

class ViewActionRunnable(val target: Any, val type: Int) : Runnable {

    override fun run() {

        when (type) {

            0 -> {
                val support = target as GradientYellowTextView
                support.requestLayout()
            }

            1 -> {
                val support = target as FilterActivity
                support.showRemoveAiDialog()
            }

            2 -> {
                val support = target as SortAiFileActivity
                support.adapter.notifyDataSetChanged()
            }

            else -> {
                val support = target as ScheduledAction
                support.execute()
            }
        }
    }
}
