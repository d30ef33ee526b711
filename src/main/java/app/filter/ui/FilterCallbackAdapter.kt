/*
 * Two-argument callback whose behaviour depends on kind. Kind 0 refreshes FilterActivity after a
 * filter is applied to an AI file, and any other kind passes a banner, its creation error and the
 * container layout to g. The arguments and the target are cast according to kind, so a mismatched
 * kind throws ClassCastException.
 */
package app.filter.ui

import ai.file.model.AiFile
import android.view.KeyEvent
import android.widget.FrameLayout
import app.filter.BaseGroupFilter
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.g
import imagefilter.SuperMivoRa
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

class FilterCallbackAdapter(
    private val target: KeyEvent.Callback,
    private val kind: Int,
) : Function2<Any, Any, Any?> {
    override fun invoke(p1: Any, p2: Any): Any? = when (kind) {
        0 -> {
            val baseGroupFilter = p1 as BaseGroupFilter
            val t = p2 as AiFile
            val activity = target as FilterActivity
            // Only SuperMivoRa filters touch the pager page: without an auto-filter image the
            // current page gets a posted update, otherwise it is reloaded with false.
            if (baseGroupFilter is SuperMivoRa) {
                if (!t.hasAutoFilterImage(activity)) {
                    val pa = activity.pagerAdapter
                    if (pa != null) {
                        val i = activity.currentPage
                        pa.postItemUpdate(i)
                    }
                } else {
                    val i = activity.currentPage
                    val pa = activity.pagerAdapter
                    if (pa != null) {
                        pa.reloadItem(i, false)
                    }
                }
            }
            // Kind 0 returns Unit when the thumbnail adapter exists and null otherwise.
            activity.thumbnailAdapter?.updateFilterType(baseGroupFilter.getFilterType(), false)
            val ta = activity.thumbnailAdapter
            if (ta != null) {
                val f = activity.getPageRatio(t)
                ta.bindAiFile(t, f)
                Unit
            } else {
                null
            }
        }
        else -> {
            val banner = p1 as Banner
            val molocoAdError = p2 as MolocoAdError.AdCreateError
            val frameLayout = target as FrameLayout
            g(frameLayout, banner, molocoAdError)
        }
    }
}
