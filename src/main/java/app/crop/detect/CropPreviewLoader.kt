package app.crop.detect

import ai.file.model.AiFile
import android.graphics.BitmapFactory
import app.editdata.CropData
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes a page's picture (the raw image, else the processing copy) at most about 1600 px on the
 * long side, then shows it in the bound crop view with the page's crop points.
 */
class CropPreviewLoader(
    private val file: AiFile,
    private val adapter: CropPageAdapter,
    private val holder: CropPageAdapter.PageViewHolder
) {
    suspend operator fun invoke() {
        try {
            val context = holder.itemView.context
            val path = if (file.hasRawImage(context)) file.getRawImagePath(context) else file.processingPicPath
            if (path.isNullOrEmpty()) return
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1600) sample *= 2
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return
            withContext(Dispatchers.Main) {
                holder.cropView.setImageBitmap(bitmap)
                holder.cropView.setCropPointsOnPercent(CropData.CropDataUtils.getCropPoints(file))
            }
        } catch (e: Exception) {
            ErrorLogger.logError("ccpl", e)
        }
    }
}
