/*
 * Fills a filter view holder in two stages: first a small thumbnail, then a larger document
 * preview. The thumbnail is loaded at most a quarter of the screen wide. StillBoundCheck then runs
 * on the main thread with the position, generation and start time, and a false result stops the
 * work. The preview width is worked out from the file's crop points, and the resized bitmap is
 * stored in bitmapCache under the file's relative path. It is then passed to ApplyBitmapCoroutine
 * on the main thread.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.ai.document.resizeAiDocument
import app.editdata.CropData
import app.filter.BaseGroupFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.file.model.AiFile

class UpdateViewHolderCoroutine(
    private val filterAdapter: FilterPicAdapter,
    private val aiFile: AiFile,
    private val filter: BaseGroupFilter,
    private val reloadFromDisk: Boolean,
    private val holder: FilterPicAdapter.FilterViewHolder,
    private val startTime: Long,
    private val position: Int,
    private val generation: Int,
) {
    suspend fun invoke() {
        val screenWidth = filterAdapter.screenWidth
        val thumbWidth = (0.25f * screenWidth).toInt()
        // The clamp keeps the width at least 1. For example, a screen width of 3 gives 0.75, which
        // truncates to 0 and is raised to 1.
        val maxThumbWidth = if (thumbWidth < 1) 1 else thumbWidth

        val (thumbnail, fromCache) = filterAdapter.loadPreviewBitmap(aiFile, maxThumbWidth, filter, reloadFromDisk)

        val isValid = withContext(Dispatchers.Main) {
            StillBoundCheck(position, generation, startTime, aiFile, filter, thumbnail, holder, filterAdapter, fromCache).invoke()
        }
        if (!isValid) return

        val defaultPoints = CropData.defaultPoints
        val cropPoints = CropData.CropDataUtils.getCropPoints(aiFile)
        val edgeLength = BitmapUtil.instance.averageQuadSideLength(cropPoints)
        val max = filterAdapter.screenWidth
        // For example, with a screen of 1080 and an edge length of 0.25, the target is 4320. That
        // exceeds 1080, so the width becomes the smaller of 2160 and 4320, which is 2160.
        val targetWidth = (max / edgeLength).toInt()
        var previewWidth = max
        // Grow at most to twice the screen width, never beyond the target width
        if (max < targetWidth) {
            val maxScreen = max * 2
            previewWidth = if (maxScreen < targetWidth) maxScreen else targetWidth
        }

        val resizeBitmap = resizeAiDocument(aiFile, filterAdapter.activity, previewWidth, null)
        val resized = resizeBitmap as Bitmap
        filterAdapter.bitmapCache.put(aiFile.relativePath, resized)

        withContext(Dispatchers.Main) {
            ApplyBitmapCoroutine(
                filterAdapter, holder, aiFile, filter, startTime, position, resized, reloadFromDisk
            ).invoke()
        }
    }
}
