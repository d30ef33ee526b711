package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Page bitmaps loaded from the page's files, scaled to fit [w] x [h] (either may be null), keyed
 * in Glide's cache by the page's edit time.
 * scale*: the raw photo. resize*: the page as processed so far, the AI result when there is one,
 * else the cropped image, else the raw photo.
 */
suspend fun AiFile.scaleAiDocument(context: Context, w: Int? = null, h: Int? = null): Bitmap =
    BitmapUtil.getBitmapFromFilePath(getRawImagePath(context), context, w, h, ThumbnailTransform(lastEditTime))

@JvmName("scaleAiDocumentOf")
suspend fun scaleAiDocument(file: AiFile, context: Context, w: Int?, h: Int?): Bitmap =
    file.scaleAiDocument(context, w, h)

private fun AiFile.processedPath(context: Context): String = when {
    hasAutoFilterImage(context) -> getAutoFilterImagePath(context)
    hasCropImage(context) -> getCropImagePath(context)
    else -> getRawImagePath(context)
}

suspend fun AiFile.resizeAiDocument(context: Context, w: Int? = null, h: Int? = null): Bitmap =
    BitmapUtil.getBitmapFromFilePath(processedPath(context), context, w, h, ThumbnailTransform(lastEditTime))

@JvmName("resizeAiDocumentOf")
suspend fun resizeAiDocument(file: AiFile, context: Context, w: Int?, h: Int?): Bitmap =
    file.resizeAiDocument(context, w, h)

/** The cropped page (else the raw photo) at [width], by default the screen's width. */
suspend fun AiFile.resizeAiDocumentWidth(context: Context, width: Int = context.resources.displayMetrics.widthPixels): Bitmap {
    val path = if (hasCropImage(context)) getCropImagePath(context) else getRawImagePath(context)
    return BitmapUtil.getBitmapFromFilePath(path, context, width, null, ThumbnailTransform(lastEditTime))
}

@JvmName("resizeAiDocumentWidthOf")
suspend fun resizeAiDocumentWidth(file: AiFile, context: Context): Bitmap = file.resizeAiDocumentWidth(context)

/** resizeAiDocument on the IO dispatcher; null when the page has no readable image. */
suspend fun AiFile.resizeAiDocumentAsync(context: Context, w: Int?, h: Int?): Bitmap? =
    withContext(Dispatchers.IO) {
        try {
            resizeAiDocument(context, w, h)
        } catch (e: Exception) {
            null
        }
    }

@JvmName("resizeAiDocumentAsyncOf")
suspend fun resizeAiDocumentAsync(file: AiFile, context: Context, w: Int?, h: Int?): Bitmap? =
    file.resizeAiDocumentAsync(context, w, h)

/** Shows the page's photo in [view], turned upright by its EXIF rotation (Glide reads it). */
fun showAiDocumentWithRotation(view: android.widget.ImageView, context: Context, file: AiFile) {
    com.bumptech.glide.Glide.with(context)
        .load(file.getRawImagePath(context))
        .transform(ThumbnailTransform(file.lastEditTime))
        .into(view)
}
