package tasks

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** Shows the premium banner once the screen is laid out. */
class BannerRunnable(private val activity: FilterActivity, private val kind: Int) : Runnable {
    override fun run() = activity.updatePremiumBanner()
}

/** Work the filter screen starts once its pages are shown: the page counter and nav state. */
class ActivityTask(private val activity: FilterActivity, private val kind: Int) {
    init {
        activity.pager?.post {
            activity.updatePageCounter(activity.currentPage)
            activity.updateWatermarkLabel()
        }
    }
}
