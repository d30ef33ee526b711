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
 * scale*: the raw photo (else the picture it is made from). resize*: the page as processed so far, the AI result when there is one,
 * else the cropped image (its crop file, else cut from the raw photo along its crop points).
 */
suspend fun AiFile.scaleAiDocument(context: Context, w: Int? = null, h: Int? = null): Bitmap =
    RawBitmapJob(this, context, w, h).run()

@JvmName("scaleAiDocumentOf")
suspend fun scaleAiDocument(file: AiFile, context: Context, w: Int?, h: Int?): Bitmap =
    file.scaleAiDocument(context, w, h)

suspend fun AiFile.resizeAiDocument(context: Context, w: Int? = null, h: Int? = null): Bitmap =
    MivoRaBitmapJob(this, context, w, h).run() ?: CropBitmapJob(this, context, w, h).run()

@JvmName("resizeAiDocumentOf")
suspend fun resizeAiDocument(file: AiFile, context: Context, w: Int?, h: Int?): Bitmap =
    file.resizeAiDocument(context, w, h)

/** The cropped page (its crop file, else the raw photo cut along its crop points) at [width], by default the screen's width. */
suspend fun AiFile.resizeAiDocumentWidth(context: Context, width: Int = context.resources.displayMetrics.widthPixels): Bitmap =
    CropBitmapJob(this, context, width, null).run()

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

// The page helpers of AiDocumentUtilsKt in terms of the page files above.

/** The page as processed so far, fit to w x h; null when it has no readable image. */
internal suspend fun AiFile.cropBitmap(context: Context, w: Int?, h: Int?): Bitmap? = resizeAiDocumentAsync(context, w, h)

internal suspend fun AiFile.getTargetBitmap(context: Context, w: Int?, h: Int?): Bitmap? = resizeAiDocumentAsync(context, w, h)

/** The raw photo fit to w x h; null when it cannot be read. */
internal suspend fun AiFile.getRawTargetBitmap(context: Context, w: Int?, h: Int?, calculateFilter: Boolean): Bitmap? =
    try {
        scaleAiDocument(context, w, h)
    } catch (e: Exception) {
        null
    }

internal suspend fun AiFile.scaleRawTargetBitmap(context: Context, w: Int?, h: Int?): Bitmap? = getRawTargetBitmap(context, w, h, false)

/** The cropped page (else the raw photo) at [width], the screen's width when null. */
internal suspend fun AiFile.getDefaultRawBitmap(context: Context, width: Int?): Bitmap? =
    try {
        if (width == null) resizeAiDocumentWidth(context) else resizeAiDocumentWidth(context, width)
    } catch (e: Exception) {
        null
    }

/** Renders the page's crop (again when forced or missing) and then its filter image. */
internal suspend fun AiFile.processPic(
    context: Context,
    forceReprocess: Boolean,
    userFilter: app.filter.BaseGroupFilter?,
    awaitSharpen: Boolean
) {
    if (forceReprocess || !hasCropImage(context)) {
        createCropFile(this, context, false)
    }
    createFilterFile(this, context, false, userFilter, false)
}

/** Deletes the page's temporary processing picture (an absolute path) and forgets it. */
internal fun AiFile.removeTempFiles(context: Context) {
    processingPicPath?.let { java.io.File(it).delete() }
    processingPicPath = null
}

/** Makes the page's raw photo from its picked picture when missing (see createRawFile). */
internal suspend fun AiFile.ensureRawImage(context: Context) = createRawFile(context)

/** Stretches the levels of the raw photo in place: the document enhancement of the crop step. */
internal fun AiFile.enhanceImage(context: Context) {
    val path = getRawImagePath(context)
    val decoded = android.graphics.BitmapFactory.decodeFile(path) ?: return
    val bitmap = if (decoded.isMutable) decoded else decoded.copy(Bitmap.Config.ARGB_8888, true)
    if (com.dj.lib.ftt.FTT.filterBitmap(context, bitmap, 0)) {
        java.io.FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }
}

/** Gives the page a new edit time, so images loaded for it (keyed by that time) load again. */
internal fun AiFile.refreshAiDocument(context: Context) {
    lastEditTime = app.time.MonotonicClock.nowMillis()
}

/** The page as shown (signed, else filtered, else cropped, else the raw photo) at [scaleWidth]. */
suspend fun AiFile.scaleAiDocumentDefault(context: Context, scaleWidth: Int): Bitmap {
    val path = when {
        hasSignImage(context) -> getSignImagePath(context)
        hasFilterImage(context) -> getFilterImagePath(context)
        hasCropImage(context) -> getCropImagePath(context)
        else -> getRawImagePath(context)
    }
    return BitmapUtil.getBitmapFromFilePath(path, context, scaleWidth, null, ThumbnailTransform(lastEditTime))
}

// The members AiFile.pic() in AiDocumentUtilsKt reads, in terms of this page model.

/** The picture the page was made from (an absolute path), null once its raw photo exists. */
internal val AiFile.file: String? get() = processingPicPath

/** The page's own list of pictures: a page here has no sub-pictures, so only itself. */
internal val AiFile.aiFiles: List<AiFile> get() = listOf(this)

/** A new edit time, so images loaded for the page load again. */
internal fun AiFile.refresh(context: Context) = refreshAiDocument(context)

internal fun AiFile.refreshAiFile(context: Context) = refreshAiDocument(context)
