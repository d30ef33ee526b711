/*
 * Builds a document's cropped bitmap. A saved crop image is loaded when one exists. Otherwise a
 * freshly scaled copy is cropped using the document's stored crop points, with two fallbacks if
 * that fails.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import app.editdata.CropData
import app.log.ErrorLogger
import com.lib.cp.Cp

class CropBitmapJob(
    private val aiFileUtil: AiFile,
    private val context: Context,
    private val width: Int?,
    private val height: Int?,
) {
    @Suppress("ReturnCount")
    suspend fun run(): Bitmap {
        if (aiFileUtil.hasCropImage(context)) {
            val croppedPath = aiFileUtil.getCropImagePath(context)
            val transform = ThumbnailTransform(aiFileUtil.lastEditTime)
            return BitmapUtil
                .getBitmapFromFilePath(croppedPath, context, width, height, transform)
        }

        val img: Bitmap = aiFileUtil.scaleAiDocument(context, width, height)
        // Points are scaled to the decoded bitmap's real size, not to width and height, which may
        // be null.
        val points: List<Point> = CropData.CropDataUtils.getScaledCropPoints(
            aiFileUtil, img.width, img.height)
        return try {
            // Points go in as 0, 1, 3, 2. With fewer than four points, the indexing throws
            // IndexOutOfBoundsException, a RuntimeException, so the uncropped image is returned.
            Cp.a(img, arrayOf(points[0], points[1], points[3], points[2]))
        } catch (e: RuntimeException) {
            ErrorLogger.logError("afurcifg", e)
            img
        } catch (e: Exception) {
            ErrorLogger.logError("gcpbccp", e)
            BitmapUtil.perspectiveCorrect(img, ArrayList(points))
        }
    }
}
