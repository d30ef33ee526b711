package banner

import android.view.View
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** The premium banner's button: in its "remove" state it removes the AI filter, else it opens the paywall. */
class BannerActionClick(private val activity: FilterActivity, private val kind: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        if (v.isSelected) {
            AnalyticsLogger.logFilter("filter_remove_click_banner")
            activity.removeAiFilters("banner", null)
        } else {
            AnalyticsLogger.logFilter("filter_banner_click")
            activity.openPaywall(1)
        }
    }
}
