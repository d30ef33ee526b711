/*
 * Renders and saves an AiFile's crop and filter images as JPEGs. createCropFile optionally
 * enhances the raw image, then crops a scaled copy by its crop points. createFilterFile resizes
 * the document and applies a filter preset. Both stamp lastEditTime through the shared
 * MonotonicClock.lastTimestamp, so successive edits get strictly increasing times.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import app.mivora.ImageTasks
import app.bitmap.BitmapUtil
import app.data.FileDataRepo
import app.editdata.CropData
import app.editdata.FilterData
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import app.time.MonotonicClock
import com.lib.cp.Cp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 生成裁切图：需要时先做增强，再按裁切点裁切并保存。 */
suspend fun createCropFile(aiFile: AiFile, context: Context, isEnhance: Boolean) {
    // Without a raw image nothing is written and lastEditTime stays unchanged.
    if (!aiFile.hasRawImage(context)) {
        return
    }
    // Enhancement runs on the IO dispatcher. The document is then refreshed and its cache cleaned
    // before scaling.
    if (isEnhance) {
        withContext(Dispatchers.IO) {
            aiFile.enhanceImage(context)
        }
        aiFile.refreshAiDocument(context)
        aiFile.cleanAiDocumentCache(context)
    }
    aiFile.ocrResult = null
    // This forces a strictly increasing stamp: if the clock reads 1000 while lastTimestamp is
    // already 1000, the edit gets 1001 and lastTimestamp becomes 1001.
    var finalTimestamp = System.currentTimeMillis()
    if (finalTimestamp > MonotonicClock.lastTimestamp) {
        MonotonicClock.lastTimestamp = finalTimestamp
    } else {
        finalTimestamp = MonotonicClock.lastTimestamp + 1
        MonotonicClock.lastTimestamp = finalTimestamp
    }
    aiFile.lastEditTime = finalTimestamp
    val bitmap = aiFile.scaleAiDocument(context)
    // The crop points are scaled to the bitmap's size. At least four are needed, and the crop call
    // below takes them in the order 0, 1, 3, 2.
    val cropPoints: ArrayList<Point> = CropData.CropDataUtils.getScaledCropPoints(aiFile, bitmap.width, bitmap.height)

    // 使用四边形裁剪算法
    val cropPoint2 = arrayOf(cropPoints[0], cropPoints[1], cropPoints[3], cropPoints[2])
    var cropBitmap: Bitmap = bitmap
    // A RuntimeException is only logged, so the uncropped scaled bitmap is saved. Other exceptions
    // fall back to BitmapUtil.perspectiveCorrect with the points in their original order.
    try {
        cropBitmap = Cp.a(bitmap, cropPoint2)
    } catch (tr: RuntimeException) {
        ErrorLogger.logError("aftrcifg", tr)
    } catch (tr: Exception) {
        ErrorLogger.logError("ccpficp", tr)
        cropBitmap = BitmapUtil.perspectiveCorrect(bitmap, cropPoints)
    }

    val cropPath = aiFile.getCropImagePath(context)
    BitmapUtil.toJpg(cropBitmap, cropPath)

    FileDataRepo.getInstance(context)
}

/** 生成滤镜图并保存，失败时记录日志。 */
suspend fun createFilterFile(aiFile: AiFile, context: Context, isEnhance: Boolean, groupFilter: BaseGroupFilter? = null, isPreset: Boolean) {
    // Unlike createCropFile, a missing raw image is produced on the IO dispatcher instead of
    // returning early.
    if (!aiFile.hasRawImage(context)) {
        withContext(Dispatchers.IO) {
            aiFile.ensureRawImage(context)
        }
    }
    if (isEnhance) {
        aiFile.refreshAiDocument(context)
    }
    var finalTimestamp = System.currentTimeMillis()
    if (finalTimestamp > MonotonicClock.lastTimestamp) {
        MonotonicClock.lastTimestamp = finalTimestamp
    } else {
        finalTimestamp = MonotonicClock.lastTimestamp + 1
        MonotonicClock.lastTimestamp = finalTimestamp
    }
    aiFile.lastEditTime = finalTimestamp
    // Any exception while resizing, filtering or saving is logged, and removeFile is then skipped.
    try {
        val bitmap = aiFile.resizeAiDocumentWidth(context)
        val filterPreset = groupFilter ?: FilterData.FilterDataUtils.buildFilter(aiFile, context)

        // With no preset, the resized bitmap is saved unfiltered at JPEG quality 90.
        if (filterPreset == null) {
            BitmapUtil.toJpg(bitmap, aiFile.getFilterImagePath(context), 90)
        } else {
            // 用 ImageTasks 来加载 filterbitmap
            var filterBitmap: Bitmap?
            if (filterPreset.bitmap != null) {
                filterBitmap = filterPreset.render()
            } else {
                ImageTasks.displayImageWithListener(
                    filterPreset, context, null, bitmap, aiFile, null
                )
                filterBitmap = filterPreset.render()
            }
            if (filterBitmap != null) {
                BitmapUtil.toJpg(filterBitmap, aiFile.getFilterImagePath(context), 90)
            } else {
                ErrorLogger.logError("filter_null", Exception("filterBitmap null, fallback cropBitmap"))
                BitmapUtil.toJpg(bitmap, aiFile.getFilterImagePath(context), 90)
            }
        }
        FileDataRepo.getInstance(context).removeFile(aiFile, isPreset)

    } catch (t: Exception) {
        ErrorLogger.logError("afucff", t)
    }
}
