/*
 * Sorts page lists, runs per-page image work on coroutine dispatchers, rotates pages and loads
 * their images into ImageViews. Sorting copies the list and orders it by pageOrder, then creation
 * time, and a user setting can reverse the result. forward rotates a page by turning its crop
 * points, its pending processing degree and the EXIF orientation of each existing raw, sign,
 * filter, crop and auto-filter image. It then stamps a strictly increasing lastEditTime and
 * persists the page unless fastMode is set. The show helpers use that lastEditTime as the Glide
 * cache signature, so a page's image reloads after each such edit.
 */
package app.ai.document

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.data.AppSettings
import app.data.FileDataRepo
import app.editdata.CropData
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import app.process.ImageProcessor
import app.time.MonotonicClock
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import document.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import ui.listener.FileSelectionListener

/**
 * Shared by both getSortedFiles overloads, so both use the same tie-break: pageOrder first, then
 * createTime.
 */
internal val orderComparator = AiDocumentComparator(AiDocumentKeyComparator())

/**
 * Returns a new sorted list and leaves the receiver untouched. When the setting is not
 * FIRST_ON_TOP, the ascending result is reversed as a whole. For example, pageOrder 1, 2, 3
 * becomes 3, 2, 1, and the createTime tie-break is reversed too.
 */
fun List<AiFile>.getSortedFiles(context: FragmentActivity): ArrayList<AiFile> {
    if (isEmpty()) {
        return ArrayList()
    }
    val isFirst = AppSettings.getInstance(context).getFirstOnTopType() === SortOrder.FIRST_ON_TOP
    // The copy is sorted in place so that the caller's list keeps its order.
    val fileList = ArrayList(this)
    fileList.sortWith(orderComparator)
    if (!isFirst) {
        fileList.reverse()
    }
    return fileList
}

/**
 * Like the overload above but ignores the user setting, so the result is always ascending.
 */
fun List<AiFile>.getSortedFiles(): ArrayList<AiFile> {
    if (isEmpty()) {
        return ArrayList()
    }
    val fileList = ArrayList(this)
    fileList.sortWith(orderComparator)
    return fileList
}

/**
 * Moves processPic onto the Default dispatcher and passes every argument through unchanged.
 */
suspend fun AiFile.process(context: Context, forceReprocess: Boolean = false, userFilter: BaseGroupFilter? = null, awaitSharpen: Boolean = false) {
    withContext(Dispatchers.Default) {
        processPic(context, forceReprocess, userFilter, awaitSharpen)
    }
}

/**
 * File removal runs on the IO dispatcher.
 */
suspend fun AiFile.clearTempFiles(context: Context) {
    withContext(Dispatchers.IO) {
        removeTempFiles(context)
    }
}

/**
 * Does nothing when file is null or empty. Otherwise it refreshes this page, and it also refreshes
 * the second aiFiles entry, but only when there are at least two entries.
 */
suspend fun AiFile.pic(context: Context) {
    withContext(Dispatchers.IO) {
        if (!file.isNullOrEmpty()) {
            refresh(context)
            if (aiFiles.size > 1) {
                aiFiles[1].refreshAiFile(context)
            }
        }
    }
}

/**
 * lastIndexOf gives -1 when there is no dot, and substring(0, -1) then throws, so the catch
 * returns the whole string. For example, "scan.page.jpg" gives "scan.page" and "notes" stays
 * "notes".
 */
fun String.substringBeforeDot(): String = try {
    substring(0, lastIndexOf("."))
} catch (e: Exception) {
    this
}

/**
 * Uses the IO dispatcher, while getBitmap and the other bitmap getters below use Default. A null
 * width or height is passed through as-is.
 */
suspend fun AiFile.getSaveBitmap(
    context: Context,
    width: Int?,
    height: Int?,
): Bitmap? = withContext(Dispatchers.IO) {
    cropBitmap(context, width, height)
}

suspend fun AiFile.getBitmap(
    context: Context,
    width: Int?,
    height: Int?,
): Bitmap? = withContext(Dispatchers.Default) {
    getTargetBitmap(context, width, height)
}

/**
 * Always passes a null height to getBitmap, which supplies the Default dispatcher.
 */
suspend fun AiFile.getBitmapWithAutoMaxSize(
    context: Context,
    width: Int? = null,
): Bitmap? = getBitmap(context, width, null)

suspend fun AiFile.getBitmapRaw(
    context: Context,
    width: Int? = null,
    height: Int? = null,
    calculateFilter: Boolean = false,
): Bitmap? = withContext(Dispatchers.Default) {
    getRawTargetBitmap(context, width, height, calculateFilter)
}

/**
 * A non-empty displayName wins. Otherwise the name is built from the parent's name and this page's
 * position in aiFileList, and ".jpg" is appended in both cases. For example, the third page of
 * "Receipt" becomes "Receipt-03.jpg" and the twelfth becomes "Receipt-12.jpg".
 */
fun AiFile.getDisplayName(parentAiDocument: AiDocument): String = (
    if (displayName.isEmpty()) {
        val files = parentAiDocument.aiFileList
        // If no entry matches fileId, index stays 0 and the page is named like the first one
        // ("-01").
        var index = 0
        for (i in 0 until files.size) {
            if (fileId == files[i].fileId) {
                index = i
                break
            }
        }
        // page numbers are 1-based and padded to two digits
        index++

        parentAiDocument.displayName + "-" + if (index < 10) {
                "0$index"
            } else {
                index.toString()
            }
    } else {
        displayName
    }) + ".jpg"

suspend fun AiFile.getScaleBitmap(
    context: Context,
    width: Int?,
    height: Int?,
): Bitmap? = withContext(Dispatchers.Default) {
    scaleRawTargetBitmap(context, width, height)
}

suspend fun AiFile.getDefaultBitmap(
    context: Context,
    width: Int? = null,
): Bitmap? = withContext(Dispatchers.Default) {
    getDefaultRawBitmap(context, width)
}

/**
 * forward = true adds 90 degrees and steps each EXIF orientation clockwise, and false does the
 * opposite. Any Throwable is logged under a tag and not rethrown, so callers see no failure. When
 * fastMode is set, only the in-memory object changes.
 */
fun AiFile.forward(context: Context, forward: Boolean, fastMode: Boolean) {
    try {
        if (forward) {
            CropData.CropDataUtils.rotatePoints(this, true)
            if (hasProcessingPic(context)) {
                // The degree is not wrapped. For example, null becomes 90, and 270 becomes 360.
                // showRawWithRotation treats multiples of 360 as no rotation.
                processingRotateDegree = when (processingRotateDegree) {
                    null -> 90
                    else -> processingRotateDegree!! + 90
                }
            }
            // Each has* check skips variants that are absent, and updateWithForwardMatrix also
            // skips any path whose file does not exist.
            if (hasRawImage(context)) updateWithForwardMatrix(getRawImagePath(context))
            if (hasSignImage(context)) updateWithForwardMatrix(getSignImagePath(context))
            if (hasFilterImage(context)) updateWithForwardMatrix(getFilterImagePath(context))
            if (hasCropImage(context)) updateWithForwardMatrix(getCropImagePath(context))
            if (hasAutoFilterImage(context)) updateWithForwardMatrix(getAutoFilterImagePath(context))
        } else {
            CropData.CropDataUtils.rotatePoints(this, false)
            if (hasProcessingPic(context)) {
                // null becomes 270 here, while an existing 0 becomes -90, so the degree can go
                // negative.
                processingRotateDegree = when (processingRotateDegree) {
                    null -> 270
                    else -> processingRotateDegree!! - 90
                }
            }
            if (hasRawImage(context)) updateWithMatrix(getRawImagePath(context))
            if (hasSignImage(context)) updateWithMatrix(getSignImagePath(context))
            if (hasFilterImage(context)) updateWithMatrix(getFilterImagePath(context))
            if (hasCropImage(context)) updateWithMatrix(getCropImagePath(context))
            if (hasAutoFilterImage(context)) updateWithMatrix(getAutoFilterImagePath(context))
        }
        // This must run before the repository write so that the stored lastEditTime, which is also
        // the Glide signature, is the new one.
        updateTimestamp()
        if (!fastMode) {
            FileDataRepo.getInstance(context).updateAiFile(this, false)
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("afurd", e)
    }
}

// Keeps edit times strictly increasing, even within the same millisecond.
private fun AiFile.updateTimestamp() {
    // MonotonicClock.lastTime is shared by every AiFile. For example, with last = 1000 and the
    // clock still at 1000, the page gets 1001 and lastTime becomes 1001.
    var currentTime = System.currentTimeMillis()
    val last = MonotonicClock.lastTime
    if (currentTime > last) {
        MonotonicClock.lastTime = currentTime
    } else {
        currentTime = last + 1L
        MonotonicClock.lastTime = currentTime
    }
    lastEditTime = currentTime
}

/**
 * Steps the file's EXIF orientation one quarter turn counter-clockwise and rewrites it in place. A
 * missing file is silently skipped.
 */
private fun updateWithMatrix(
    picPath: String
) {
    val path = File(picPath)
    if (path.exists()) {
        val exif = ExifInterface(picPath)

        // The default 0 equals ORIENTATION_UNDEFINED, which getNewOrientation treats like NORMAL.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        val newOrientation = getNewOrientation(
            orientation, reverse = true
        )
        // "Orientation" is the same tag name as ExifInterface.TAG_ORIENTATION.
        exif.setAttribute(
            "Orientation", "$newOrientation"
        )
        exif.saveAttributes()
    }
}

/**
 * The clockwise counterpart of updateWithMatrix, with the same read, step and save sequence.
 */
private fun updateWithForwardMatrix(
    picPath: String
) {
    val path = File(picPath)
    if (path.exists()) {
        val exif = ExifInterface(picPath)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        val newOrientation = getNewOrientation(
            orientation, reverse = false
        )
        exif.setAttribute(
            "Orientation", "$newOrientation"
        )
        exif.saveAttributes()
    }

}

// EXIF orientation after a quarter turn clockwise, or counter-clockwise when reverse is set.
private fun getNewOrientation(
    orientation: Int, reverse: Boolean
): Int {
    // Four forward steps return to the start. For example, NORMAL goes to ROTATE_90, then
    // ROTATE_180, then ROTATE_270, then NORMAL. Mirrored images cycle FLIP_HORIZONTAL, TRANSPOSE,
    // FLIP_VERTICAL, TRANSVERSE. The reverse branch undoes one forward step, and unknown values
    // pass through unchanged.
    return when (orientation) {
        ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_NORMAL -> if (reverse) ExifInterface.ORIENTATION_ROTATE_270 else ExifInterface.ORIENTATION_ROTATE_90
        ExifInterface.ORIENTATION_ROTATE_90 -> if (reverse) ExifInterface.ORIENTATION_NORMAL else ExifInterface.ORIENTATION_ROTATE_180
        ExifInterface.ORIENTATION_ROTATE_180 -> if (reverse) ExifInterface.ORIENTATION_ROTATE_90 else ExifInterface.ORIENTATION_ROTATE_270
        ExifInterface.ORIENTATION_ROTATE_270 -> if (reverse) ExifInterface.ORIENTATION_ROTATE_180 else ExifInterface.ORIENTATION_NORMAL
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> if (reverse) ExifInterface.ORIENTATION_TRANSVERSE else ExifInterface.ORIENTATION_TRANSPOSE
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> if (reverse) ExifInterface.ORIENTATION_TRANSPOSE else ExifInterface.ORIENTATION_TRANSVERSE
        ExifInterface.ORIENTATION_TRANSPOSE -> if (reverse) ExifInterface.ORIENTATION_FLIP_HORIZONTAL else ExifInterface.ORIENTATION_FLIP_VERTICAL
        ExifInterface.ORIENTATION_TRANSVERSE -> if (reverse) ExifInterface.ORIENTATION_FLIP_VERTICAL else ExifInterface.ORIENTATION_FLIP_HORIZONTAL
        else -> orientation
    }
}

/**
 * Runs the processor on the IO dispatcher and returns its Int result unchanged.
 */
suspend fun processIfEmpty(
    filesMap: HashMap<AiFile, Boolean>,
    processor: ImageProcessor,
    processedCount: Int,
    listener: FileSelectionListener?
): Int = withContext(Dispatchers.IO) {
    processor.processIfNotExist(filesMap, listener, processedCount)
}

/**
 * Returns mFileName when the folder is missing or has no file by that name. Otherwise it inserts
 * an increasing "(n)" between the first two dot-separated parts. For example, with scan.jpg and
 * scan(1).jpg present, the result is scan(2).jpg.
 */
fun getUniqueFileName(folderPath: String, mFileName: String): String {
    // Regex.split keeps trailing empty pieces, so they are dropped here.
    val split = Regex("""\.""").split(mFileName, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

    val folder = File(folderPath)
    if (folder.exists()) {
        val old = mutableSetOf<String>()
        // Only regular files count as taken names. If listFiles returns null, nothing is treated
        // as taken.
        folder.listFiles()?.forEach { if (it.isFile) old.add(it.name) }
        var tempName = mFileName
        var index = 0
        while (old.contains(tempName)) {
            index++
            tempName = "${split[0]}(${index}).${split[1]}"
        }
        return tempName
    } else {
        return mFileName
    }
}

/**
 * Loads the first existing file among the sign, filter, crop and raw images, in that order. If
 * none exists, it falls back to processingPicPath, rotated when a degree is set. With no path at
 * all, the view is left unchanged. Errors are logged, not thrown.
 */
fun ImageView.show(context: Context, aiFile: AiFile) {
    try {
        val signFile: File? = File(aiFile.getSignImagePath(context)).let {
            if (it.exists()) return@let it
            null
        }
        val writeFile = signFile ?: File(aiFile.getFilterImagePath(context)).let {
            if (it.exists()) return@let it
            null
        }
        val adjustFile = writeFile ?: File(aiFile.getCropImagePath(context)).let {
            if (it.exists()) return@let it
            null
        }
        val rawFile = adjustFile ?: File(aiFile.getRawImagePath(context)).let {
            if (it.exists()) return@let it
            null
        }
        if (rawFile != null) {
            Glide.with(context)
                .load(rawFile)
                .signature(com.bumptech.glide.signature.ObjectKey(aiFile.lastEditTime))
                .into(this@show)
        } else {
            val imagePath = aiFile.processingPicPath
            val degree = aiFile.processingRotateDegree
            if (imagePath != null && degree != null) {
                Glide.with(context)
                    .load(imagePath)
                    .signature(com.bumptech.glide.signature.ObjectKey(aiFile.lastEditTime))
                    .transform(com.bumptech.glide.load.resource.bitmap.Rotate(degree))
                    .into(this@show)
            } else if (imagePath != null) {
                Glide.with(context)
                    .load(imagePath)
                    .signature(com.bumptech.glide.signature.ObjectKey(aiFile.lastEditTime))
                    .into(this@show)
            }
        }
    } catch (t: Throwable) {
        ErrorLogger.logError("afusaf", t)
    }
}

/**
 * Shows only the raw image. The processing picture, rotated when needed, serves as thumbnail and
 * error fallback while the raw image loads, or stands alone when no raw file exists. With neither,
 * the view is cleared.
 */
fun ImageView.showRawWithRotation(context: Context, aiFile: AiFile) {
    try {
        val signFile = File(aiFile.getRawImagePath(context))
        val builder = Glide.with(context)
        val imagePath = aiFile.processingPicPath
        var d: RequestBuilder<Drawable>? = null
        if (imagePath != null) {
            d = builder.load(
                imagePath
            ).signature(com.bumptech.glide.signature.ObjectKey(aiFile.lastEditTime))
            val degree = aiFile.processingRotateDegree
            if (degree != null) {
                // A multiple of 360, including 0 and -360, needs no transform. For example, 450 is
                // still passed to Rotate as 450.
                val rotation = if (degree % 360 == 0) null else degree
                if (rotation != null) {
                    d = d.transform(com.bumptech.glide.load.resource.bitmap.Rotate(rotation))
                }
            }
        }
        // An empty raw file counts as absent, so the processing picture is shown instead.
        if (signFile.isFile && signFile.length() > 0) {
            val re = builder.load(signFile).signature(
                com.bumptech.glide.signature.ObjectKey(aiFile.lastEditTime)
            )
            if (d != null) {
                // Each use gets its own clone because a RequestBuilder is mutable, and thumbnail
                // and error each need a separate request.
                re.thumbnail(d.clone()).error(d.clone()).into(this@showRawWithRotation)
            } else {
                re.into(this@showRawWithRotation)
            }
        } else if (d != null) {
            d.into(this@showRawWithRotation)
        } else {
            // Clearing cancels any pending load into this view and removes the image shown
            // earlier.
            builder.clear(this@showRawWithRotation)
        }
    } catch (t: Throwable) {
        ErrorLogger.logError("afusafrp", t)
    }
}
