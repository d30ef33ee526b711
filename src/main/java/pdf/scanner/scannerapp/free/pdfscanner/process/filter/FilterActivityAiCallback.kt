/*
 * Listens to an AI task for one pager position. When the task starts, it reloads that page unless
 * an auto filter run is pending. Each progress value is divided by 1000, rounded and logged.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import app.mivora.TaskListener
import app.util4.AnalyticsLogger
import app.math.MathUtils

class FilterActivityAiCallback(
    private val activity: FilterActivity,
    private val position: Int
) : TaskListener {
    override fun onStart() {
        if (!activity.autoFilterPending) {
            activity.pagerAdapter?.reloadItem(position, true)
        }
    }

    override fun onProgress(progress: Long?) {
        progress?.let {
            AnalyticsLogger.logAiTime("ai_image_time_${MathUtils.round(it / 1000.0)}")
        }
    }
}
