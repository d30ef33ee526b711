package filterkit

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.Context
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.iap.IapRepo
import filtertype.FilterType2
import kotlinx.coroutines.Job
import ai.file.model.AiFile
import app.filter.BaseGroupFilter
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.path

/** Refreshes the premium banner after the current layout pass. */
class BannerUpdateRunnable(private val activity: FilterActivity, private val kind: Int) : Runnable {
    override fun run() = activity.updatePremiumBanner()
}

/** Redraws the filter strip's badges: payload 2 counts the network as available, 3 does not. */
class FilterListRefresher(private val activity: FilterActivity, private val online: Boolean) : Runnable {
    override fun run() {
        val adapter = activity.thumbnailAdapter ?: return
        adapter.notifyItemRangeChanged(0, adapter.itemCount, if (online) 2 else 3)
    }
}

/** A new ID card paper size redraws every page. */
class TemplateRefreshRunnable(private val adapter: FilterAdapter2, private val kind: Int) : Runnable {
    override fun run() = adapter.notifyDataSetChanged()
}

/** Scrolls the filter strip to its selected filter. */
class ThumbnailScrollRunnable(private val list: RecyclerView? = null, private val position: Int = 0) : Runnable {
    override fun run() {
        list?.scrollToPosition(position)
    }
}

/** Syncs the filter strip with the page that was swiped to. */
class PageFilterSync(private val activity: FilterActivity, private val kind: Int) : (BaseGroupFilter, AiFile) -> Unit {
    override fun invoke(filter: BaseGroupFilter, file: AiFile) {
        activity.activeFilter = filter.filterType
        val adapter = activity.thumbnailAdapter ?: return
        adapter.selectFilterType(filter.filterType, true)
        adapter.setAiFile(file, activity.getStrength(file))
    }
}

/** When a background AI request ends it leaves the activity's request map (unless replaced). */
class AiRequestCompletion(
    private val activity: FilterActivity,
    private val path: String,
    private val request: FilterActivity.BackgroundAiRequest,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (activity.aiRequests[path] === request) {
            activity.aiRequests.remove(path)
        }
    }
}
