/*
 * Prepares a filter's input bitmap for an AiFile, choosing by filter kind and cached state.
 * Ordinary filters get the given bitmap. A SuperMivoRa filter instead gets the stored auto-filter
 * image when one exists; otherwise it gets a classifier score in cachedScore and then the given
 * bitmap. Any throwable on these paths falls back to setting the given bitmap.
 */
package app.mivora

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.ai.document.scaleAiDocument
import app.bitmap.BitmapUtil
import classifier.findModelPath
import app.editdata.CropData
import app.filter.BaseGroupFilter
import app.bitmap.ThumbnailTransform
import app.log.ErrorLogger
import com.lib.classify.SimpleClassifier
import imagefilter.SuperMivoRa

// Super AI filters get either the cached auto-filter image or a classifier score before the bitmap is applied.
suspend fun AiFile.mayCacheNetBitmap(
    filter: BaseGroupFilter,
    context: Context,
    targetSize: Int?,
    presetScore: Float?,
    bitmap: Bitmap
) {
    try {
        if (filter !is SuperMivoRa) {
            filter.setBitmap(bitmap)
        } else if (hasAutoFilterImage(context)) {
            // Without targetSize, size starts at a quarter of screen width and may double once,
            // capped at average; e.g. 270 with average 400 becomes 540 then 400, with average 600
            // it becomes 540, and with average 270 or less it stays 270.
            var size = context.resources.displayMetrics.widthPixels / 4
            if (targetSize != null) {
                size = targetSize
            } else {
                val autoFilterPoints = CropData.CropDataUtils.getCropPoints(this)
                val average = ((size / BitmapUtil.averageQuadSideLength(ArrayList<Number>(autoFilterPoints))).toInt())
                if (size < average) {
                    size *= 2
                    if (size >= average) {
                        size = average
                    }
                }
            }
            val path = getAutoFilterImagePath(context)
            filter.setBitmap(
                BitmapUtil.getBitmapFromFilePath(
                    path,
                    context,
                    size,
                    size,
                    ThumbnailTransform(lastEditTime)
                )
            )
        } else {
            val score = if (presetScore != null) presetScore else {
                // Scaling sits outside the inner try, so a failure here leaves cachedScore unset
                // and is handled by the outer catch.
                val scaled = scaleAiDocument(context, 128, 128)
                try {
                    val path = findModelPath(context)
                    if (path == null) -1.0f else SimpleClassifier.classifyBitmap(scaled, path)
                } catch (err: Exception) {
                    err.printStackTrace()
                    ErrorLogger.logError("tfmde", err)
                    1.0f
                }
            }
            filter.cachedScore = score
            filter.setBitmap(bitmap)
        }
    } catch (err: Throwable) {
        err.printStackTrace()
        filter.setBitmap(bitmap)
    }
}
