/*
 * Runs the filter pipeline for one FilterAdapter2 item as a suspend function. Scoring and network
 * work run on the IO dispatcher, and view checks and updates run on Main. After the IO steps it
 * runs isStillCurrent again with the same holder, data, filter and timestamp. If that check fails
 * it returns without a trace, so a recycled holder is not overwritten. For SuperMivoRa, the result
 * of mayNetProcessFilterResult picks the path; other filters render from displayBitmap.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.filter.ui.AutoJudgeCoroutine
import app.mivora.mayNetProcessFilterResult
import app.util4.ViewHolderUtils
import com.google.android.gms.common.images.Size
import filtertype.FilterType2
import imagefilter.SuperMivoRa
import imagefilter.SuperAutoFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FilterAdapter2.bitmapLoadCoroutine(position: Int, adapterPos: Int, timestamp: Long, data: AiFile, filter: BaseGroupFilter, holder: FilterAdapter2.FilterViewHolder, displayBitmap: Bitmap, isCloudFilter: Boolean) {
    // Scoring runs only for non-cloud filters, and the score is kept only when the filter is a
    // SuperAutoFilter.
    if (!isCloudFilter) {
        val score = withContext(Dispatchers.IO) { AutoJudgeCoroutine(this@bitmapLoadCoroutine, data).run() }
        if (filter is SuperAutoFilter) filter.cachedScore = score
    }
    val filterType = filter.getFilterType()
    val hasAutoImage = data.hasAutoFilterImage(activity)
    // Example: a non-cloud SUPER_AI filter shows the original first only when the file has no auto
    // filter image. SUPER_AUTO and cloud filters never do.
    val showOriginalFirst = !isCloudFilter &&
            (filterType != FilterType2.SUPER_AUTO && (filterType != FilterType2.SUPER_AI || !hasAutoImage))
    // The original is not drawn again while a reveal animator exists and no rebind is needed.
    if (showOriginalFirst && !(holder.revealAnimator != null && !holder.needsRebind)) {
        val isStillCurrent = withContext(Dispatchers.Main) { renderIfStillCurrent(holder, data, filter, timestamp, position, adapterPos, displayBitmap) }
        if (!isStillCurrent) return
    }
    val isStillCurrent = withContext(Dispatchers.Main) { stillCurrentCheck(holder, data, filter, timestamp) }
    if (!isStillCurrent) return
    val isPreviewMode = viewMode == 1 && filter is SuperMivoRa && !data.hasAutoFilterImage(activity)
    val imageLoadCallback = ImageLoadCallback(holder, data, filter, timestamp, isPreviewMode, this)
    val inputSize = Size(displayBitmap.width, displayBitmap.height)
    var cachedBitmap: Bitmap?
    cachedBitmap = withContext(Dispatchers.IO) { filter.mayNetProcessFilterResult(data, activity, inputSize, imageLoadCallback) }
    // The pending request for this file is removed only when a result came back.
    if (cachedBitmap != null) withContext(Dispatchers.Main) { removeLoadedRequest(data) }
    val safeAdapterPosition = ViewHolderUtils.getSafeAdapterPosition(holder)
    val isCurrent = withContext(Dispatchers.Main) { isStillCurrent(holder, data, filter, timestamp) }
    if (!isCurrent) return
    // Stops when the holder's safe adapter position no longer equals position, even if the current
    // check passed.
    if (position != safeAdapterPosition) return
    if (filter !is SuperMivoRa) filter.setBitmap(displayBitmap)
    else if (cachedBitmap != null) {
        filter.bitmap = cachedBitmap
    } else {
        // A SuperMivoRa with no cached result falls back and stops; other filters render from
        // displayBitmap.
        withContext(Dispatchers.Main) { notifyPendingFilterFailed(position) }
        return
    }
    filterTypes[data.getRelativePath()] = filter.getFilterType()
    // A null render result falls back to displayBitmap.
    val rendered = filter.render() ?: displayBitmap
    withContext(Dispatchers.Main) { applyFilterResult(holder, data, filter, timestamp, rendered, isPreviewMode, safeAdapterPosition, adapterPos, displayBitmap) }
}
