package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform

/**
 * The page as it stands before signing (filtered, else cropped, else the raw photo) at [w] x [h],
 * as a bitmap the signature can be drawn on (SignBitmapJob, createSignFile).
 */
suspend fun AiFile.rotateAiDocument(context: Context, w: Int? = null, h: Int? = null): Bitmap {
    val path = when {
        hasFilterImage(context) -> getFilterImagePath(context)
        hasCropImage(context) -> getCropImagePath(context)
        else -> getRawImagePath(context)
    }
    val bitmap = BitmapUtil.getBitmapFromFilePath(path, context, w, h, ThumbnailTransform(lastEditTime))
    return if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)
}
