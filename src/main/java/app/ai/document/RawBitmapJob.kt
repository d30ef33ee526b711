/*
 * Returns a document's unedited bitmap. A saved raw image is used first; otherwise the processing
 * photo is decoded within the app's maximum image size and rotated by its stored degree. With
 * neither, a blank bitmap is returned.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import app.data.AppSettings

class RawBitmapJob(
    private val aiFileUtil: AiFile,
    private val context: Context,
    private val width: Int?,
    private val height: Int?,
) {
    @Suppress("ReturnCount")
    suspend fun run(): Bitmap {
        if (aiFileUtil.hasRawImage(context)) {
            val rawPath = aiFileUtil.getRawImagePath(context)
            val transform = ThumbnailTransform(aiFileUtil.lastEditTime)
            // A saved raw image is returned as is, with no rotation step.
            return BitmapUtil
                .getBitmapFromFilePath(rawPath, context, width, height, transform)
        }

        // Without a processing path there is nothing to decode, so a blank 100x100 ARGB_8888
        // bitmap is returned.
        if (aiFileUtil.processingPicPath == null) {
            return dummyBitmap()
        }

        val maxImageSize = AppSettings.getInstance(context).getMaxImageSize(context)
        // Each side is capped at maxImageSize, and a null side takes it outright. For example,
        // with a maximum of 2048, 3000 becomes 2048, 800 stays 800 and null becomes 2048.
        val mWidth = if (width != null) {
            if (width > maxImageSize) { maxImageSize } else { width }
        } else {
            maxImageSize
        }
        val mHeight = if (height != null) {
            if (height > maxImageSize) { maxImageSize } else { height }
        } else {
            maxImageSize
        }

        val transform = ThumbnailTransform(aiFileUtil.lastEditTime)
        val rawPhoto: Bitmap = BitmapUtil.getBitmapFromFilePath(
            aiFileUtil.processingPicPath!!, context, mWidth, mHeight, transform
        )
        val rotationDegree = aiFileUtil.processingRotateDegree

        // A null or zero degree returns the photo unrotated; any other value, negatives included,
        // is rotated.
        return if (rotationDegree == null || rotationDegree == 0) {
            rawPhoto
        } else {
            BitmapUtil.rotateBitmap(rawPhoto, rotationDegree.toFloat())
        }
    }

    private fun dummyBitmap() = Bitmap.createBitmap(
        100, 100, Bitmap.Config.ARGB_8888
    )
}
