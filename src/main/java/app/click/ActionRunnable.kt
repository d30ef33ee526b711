/*
 * Runs one of four actions chosen by kind, with target cast to the type that kind expects:
 * restoring the camera panel's preselected document type, reapplying a filter on the current
 * filter page, ticking a countdown, or setting up a bottom sheet's layout manager.
 */
package app.click

import app.ui.callback.FeatureBottomSheet
import countdown.CountdownTask
import filtertype.FilterType2
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class ActionRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as CameraActivity
                activity.panelView.setPreSelectedState(activity.thisLogic.documentType)
            }
            1 -> {
                val activity = target as FilterActivity
                val adapter = activity.pagerAdapter
                // The filter switch is skipped while the pager adapter is still null.
                if (adapter != null) {
                    adapter.switchFilter(FilterType2.SUPER_AUTO, activity.currentPage, true)
                }
            }
            2 -> {
                val task = target as CountdownTask
                // The decrement and checks run under task.lock, and a cancelled task is left
                // untouched. With remaining 1 the tick reaches 0 and finish() runs. With remaining
                // 0 it drops to -1, and an IllegalStateException is stored in task.error instead.
                synchronized(task.lock) {
                    if (!task.cancelled) {
                        task.remaining -= 1L
                        if (task.remaining <= 0L) {
                            if (task.remaining < 0L) {
                                val error = IllegalStateException()
                                synchronized(task.lock) {
                                    task.error = error
                                }
                            } else {
                                task.finish()
                            }
                        }
                    }
                }
            }
            else -> (target as FeatureBottomSheet).setupLayoutManager()
        }
    }
}
