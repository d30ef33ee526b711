/*
 * Returns a document's saved sign image at the requested size. When none exists, it returns the
 * result of rotateAiDocument instead.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform

class SignBitmapJob(
    private val aiFileUtil: AiFile,
    private val context: Context,
    private val width: Int?,
    private val height: Int?,
) {
    @Suppress("ReturnCount")
    suspend fun run(): Bitmap {
        if (aiFileUtil.hasSignImage(context)) {
            val imgPath = aiFileUtil.getSignImagePath(context)
            val transform = ThumbnailTransform(aiFileUtil.lastEditTime)
            return BitmapUtil
                .getBitmapFromFilePath(imgPath, context, width, height, transform)
        }

        // The fallback receives the same possibly null width and height as the file-path branch.
        return aiFileUtil.rotateAiDocument(context, width, height)
    }
}
