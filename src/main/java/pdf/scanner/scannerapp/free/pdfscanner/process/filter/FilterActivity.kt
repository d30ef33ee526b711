package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.mivora.ImageTasks
import app.cachefile.CacheFileHelper
import app.filter.BaseGroupFilter
import app.filter.FilterType2
import app.log.ErrorLogger
import app.util4.AnalyticsLogger
import imagefilter.SuperMivoRa
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun FilterActivity.onFilterSelected(
    position: Int,
    filter: BaseGroupFilter,
    files: ArrayList<AiFile>,
    mAdapter: FilterAdapter2,
    type: FilterType2,
    filters: ArrayList<BaseGroupFilter?>,
    isNoNetwork: Boolean,
    sourceImages: ArrayList<Bitmap?>,
    refreshAll: Boolean,
) {
    filterJob = lifecycleScope.launch {
        val images = ArrayList<Bitmap?>()
        // set once a page got an AI result it did not have before
        var changed = false
        try {
            for (i in files.indices) {
                val file = files[i]
                // A page without a filter ends the job with no adapter update.
                val currFilter = filters[i] ?: return@launch
                if (currFilter is SuperMivoRa) {
                    // Read before the AI call so that changed reflects only this run.
                    val hadAiResult = file.hasAiResult(this@onFilterSelected)
                    val aiBitmap = ImageTasks.applyMivoRa(file, this@onFilterSelected, filter) { progress: Int ->
                        onMivoRaProgress(position, progress)
                    }
                    if (aiBitmap == null) {
                        AnalyticsLogger.logEvent("filter_ai_fail")
                        onMivoRaFailed(file, currFilter)
                        // One failed page ends the whole run, so later pages and the adapter
                        // update are skipped.
                        return@launch
                    }
                    currFilter.applyAiBitmap(aiBitmap)
                    if (openFrom == 204) {
                        try {
                            CacheFileHelper.getInstance(this@onFilterSelected)
                                .saveAiResult(file, this@onFilterSelected)
                        } catch (e: CancellationException) {
                            // Rethrown so cancelling the job still stops the coroutine instead of
                            // being logged by the Throwable catch below.
                            throw e
                        } catch (e: Throwable) {
                            // A failed save is only logged; the AI bitmap is still applied and
                            // shown.
                            ErrorLogger.log("persist_adjust_ai_filter", e)
                        }
                    }
                    if (!hadAiResult) changed = true
                    if (isNoNetwork) AnalyticsLogger.logEvent("filter_nonet_done")
                    actionAdapter?.notifyItemChanged(2, 1)
                } else {
                    val intensity = mAdapter.getFilterIntensity(file)
                    val source = mAdapter.loadThumb(file)
                    ImageTasks.applyFilter(currFilter, this@onFilterSelected, intensity, source, file, null)
                }
                // fall back to the plain thumbnail when the filter produced no bitmap
                images.add(currFilter.bitmap ?: mAdapter.loadThumb(file))
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled job does not go on to notify the adapter.
            throw e
        } catch (e: Exception) {
            // Other errors are logged and the checks below still run with whatever pages were
            // finished.
            ErrorLogger.log("afoffsilor", e)
        }

        // a newer selection replaced this job
        if (filterJob !== coroutineContext[Job]) return@launch
        // Results are dropped if the selected filter type or any page's filter object changed
        // meanwhile.
        if (mAdapter.getFilterAt(position)?.type !== type) return@launch
        for (i in files.indices) {
            if (mAdapter.getFilterOf(files[i]) !== filters[i]) return@launch
        }
        // Any other image count, or a position that is no longer current, falls back to the 111
        // payload.
        if ((images.size == 1 || images.size == 2) && position == currentPosition) {
            mAdapter.notifyItemChanged(
                position,
                FilterAdapter2.FilterPayload(images, changed, sourceImages, refreshAll, filters)
            )
        } else {
            val job = filterJob
            if (job != null && !job.isCancelled) {
                mAdapter.notifyItemChanged(position, 111)
            }
        }
    }
}
