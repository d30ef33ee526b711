/*
 * Helpers that turn a selected quadrilateral of a bitmap into an upright rectangle, measure quad
 * sides, decode an image file at a bounded size through Glide, save a bitmap as JPEG with its
 * quality stored in EXIF, and rotate a bitmap. The object holds no state, so every method stands
 * alone; pointDistance and distance supply the edge lengths that drive the output sizes. Most
 * failures are logged through ErrorLogger under a short tag and replaced by a fallback (the
 * original bitmap, 1.0, or a tiny placeholder) instead of being thrown. The suspend methods switch
 * to a suitable dispatcher themselves, so callers need not.
 */
package app.bitmap

import androidx.exifinterface.media.ExifInterface
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.util.Size
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.pow

object BitmapUtil {
    /**
     * points must hold at least four corners in the order top-left, top-right, bottom-left,
     * bottom-right, which is why indices 3 and 2 are read for br and bl. The output size is the
     * average of opposite edges, so a skewed quad becomes a rectangle of its mean width and
     * height.
     */
    public fun perspectiveCorrect(originalBitmap: Bitmap, points: ArrayList<Point>): Bitmap {
        try {
            val tl = points[0]
            val tr = points[1]
            val br = points[3]
            val bl = points[2]

            // Calculate the width as the average of top and bottom edges
            val topWidth = pointDistance(tl, tr)
            val bottomWidth = pointDistance(bl, br)
            // Example: tl (0,0), tr (100,0), bl (0,50), br (120,50) give top 100 and bottom 120,
            // so the width is 110; toInt truncates any fraction.
            val destWidth = ((topWidth + bottomWidth) / 2.0).toInt()

            // Calculate the height as the average of left and right edges
            val leftHeight = pointDistance(tl, bl)
            val rightHeight = pointDistance(tr, br)
            val destHeight = ((leftHeight + rightHeight) / 2.0).toInt()

            // If the calculated dimensions are invalid, return the original bitmap
            if (destWidth <= 0 || destHeight <= 0) {
                return originalBitmap
            }

            // Create the destination bitmap
            val correctedBitmap = Bitmap.createBitmap(
                destWidth,
                destHeight,
                Bitmap.Config.ARGB_8888
            )

            // Prepare source points (order: top-left, top-right, bottom-right, bottom-left)
            val src = floatArrayOf(
                tl.x.toFloat(), tl.y.toFloat(),
                tr.x.toFloat(), tr.y.toFloat(),
                br.x.toFloat(), br.y.toFloat(),
                bl.x.toFloat(), bl.y.toFloat()
            )

            // Prepare destination points (same order)
            val dst = floatArrayOf(
                0.0f, 0.0f,
                destWidth.toFloat(), 0.0f,
                destWidth.toFloat(), destHeight.toFloat(),
                0.0f, destHeight.toFloat()
            )

            // Setup matrix and canvas
            val matrix = Matrix()
            // With a count of 4, setPolyToPoly builds a full perspective transform mapping each
            // source corner to its rectangle corner. Drawing the whole source through it leaves
            // the quad filling the new bitmap, and anything outside is clipped.
            matrix.setPolyToPoly(src, 0, dst, 0, 4)
            val canvas = Canvas(correctedBitmap)
            canvas.drawBitmap(originalBitmap, matrix, null)
            return correctedBitmap
        } catch (e: java.lang.Error) {
        ErrorLogger.logError("bucbjsv",e)
            return originalBitmap
        }
    }

    /**
     * Expects at least eight numbers as x,y pairs for top-left, top-right, bottom-left,
     * bottom-right. Only the top and bottom sides are averaged; the left and right sides are
     * ignored. Example: top (0,0)-(100,0) and bottom (0,50)-(120,50) give 110.
     */
    public fun averageQuadSideLength(points: ArrayList<Number>): Double {
        try {
            val topLeftX = points[0].toFloat()
            val topLeftY = points[1].toFloat()
            val topRightX = points[2].toFloat()
            val topRightY = points[3].toFloat()

            val bottomLeftX = points[4].toFloat()
            val bottomLeftY = points[5].toFloat()
            val bottomRightX = points[6].toFloat()
            val bottomRightY = points[7].toFloat()

            // Calculate top side length
            val top = distance(topLeftX, topLeftY, topRightX, topRightY)

            // Calculate bottom side length
            val bottom = distance(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY)

            // Average them and return
            val value = ((top + bottom) / 2)
            // A zero average, as when all points coincide, becomes 1.0, the same value returned
            // when a short list makes indexing throw.
            if (value <= 0.0) return 1.0
            return value
        } catch (e: Exception) {
        ErrorLogger.logError("gcwpcdd",e)
        return 1.0
        }
    }

    /**
     * Euclidean distance; x1 and y1 are widened to Double first, so the subtraction runs in double
     * precision.
     */
    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val dx = x1.toDouble() - x2
        val dy = y1.toDouble() - y2
        return Math.sqrt(dx.pow(2) + dy.pow(2))
    }

    public fun pointDistance(p1: Point, p2: Point): Double {
        return distance(p1.x.toFloat(), p1.y.toFloat(), p2.x.toFloat(), p2.y.toFloat())
    }

    /**
     * Runs on Dispatchers.IO because Glide's submit(...).get() blocks the thread until decoding
     * ends. A requested dimension that is null or 0 counts as absent, and which ones are present
     * picks the sizing branch.
     */
    suspend fun getBitmapFromFilePath(
        filePath: String,
        context: Context,
        requestedWidth: Int? = null,
        requestedHeight: Int? = null,
        thumbnailTransform: ThumbnailTransform
    ): Bitmap = withContext(Dispatchers.IO) {
        suspend fun get(
            firstAttempt: Boolean,
        ): Bitmap {
            try {
                // Both sizes given: fit inside the box, keeping the aspect ratio, and cap the
                // limiting side at the original size so the image is not enlarged. Example:
                // 4000x3000 into 1000x1000 has ratio 1.33 > 1.0, so the width is 1000 and the
                // height is 1000/1.333 = 750; an 800x600 image stays 800x600.
                if(requestedWidth != null && requestedHeight != null &&
                    requestedWidth != 0 && requestedHeight != 0) {
                    val size = FileDataRepo.getImageSize(context, filePath)

                    val originalAspectRatio = 1f * size.width / size.height
                    val newAspectRatio = 1f * requestedWidth / requestedHeight

                    var newWidth = 0
                    var newHeight = 0
                    if(originalAspectRatio > newAspectRatio) {
                        newWidth = if(size.width > requestedWidth)
                            requestedWidth
                        else size.width
                        newHeight = (newWidth / originalAspectRatio).toInt()
                    }else{
                        newHeight = if(size.height > requestedHeight)
                            requestedHeight
                        else size.height
                        newWidth = (newHeight * originalAspectRatio).toInt()
                    }
                    // The sized branches set skipMemoryCache(true); the unsized branch below
                    // leaves Glide's memory cache enabled.
                    return com.bumptech.glide.Glide.with(context).asBitmap().load(filePath).skipMemoryCache(true).transform(thumbnailTransform).submit(newWidth, newHeight).get()
                }else if(requestedWidth != null && requestedWidth != 0) {
                    val size = FileDataRepo.getImageSize(context, filePath)

                    val newHeight = (requestedWidth * 1f * size.height / size.width).toInt()
                    return com.bumptech.glide.Glide.with(context).asBitmap().load(filePath).skipMemoryCache(true).transform(thumbnailTransform).submit(requestedWidth, newHeight).get()
                }else if(requestedHeight != null && requestedHeight != 0) {
                    val size = FileDataRepo.getImageSize(context, filePath)

                    val newWidth = (requestedHeight.toFloat() * size.width / size.height).toInt()

                    return com.bumptech.glide.Glide.with(context).asBitmap().load(filePath).skipMemoryCache(true).transform(thumbnailTransform).submit(newWidth, requestedHeight).get()
                }else{
                    // No size given: decode at full size unless the longer side exceeds 4320.
                    // Example: 8640x4320 (ratio 2) becomes 4320x2160. A square image takes the
                    // else path and becomes 4320x4320.
                    var size = FileDataRepo.getImageSize(context, filePath)
                    val originalAspectRatio = 1f * size.width / size.height
                    // Longer side is capped, keeping the aspect ratio
                    val maxSize = 4320
                    if(size.width > maxSize || size.height > maxSize) {
                        if(size.width > size.height)
                            size = Size(maxSize, (maxSize / originalAspectRatio).toInt())
                        else
                            size = Size((maxSize * originalAspectRatio).toInt(), maxSize)
                    }
                    return com.bumptech.glide.Glide.with(context).asBitmap().load(filePath).transform(thumbnailTransform).submit(size.width,size.height).get()
                }
            }catch(e: Throwable) {
                // One retry on the IO dispatcher, then a small placeholder bitmap
                if(firstAttempt) {
                    ErrorLogger.logError("bugbffpfirst", e)
                    return withContext(Dispatchers.IO) {
                        get(firstAttempt = false)
                    }
                }else ErrorLogger.logError("bugbffpsecond",e)
                // Callers cannot tell this blank 24x24 bitmap from a real result except by its
                // size.
                return Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
            }
        }
        return@withContext get(firstAttempt = true)
    }

    /**
     * Creates missing parent directories, replaces any existing file, writes the JPEG, and only
     * then stores quality in the EXIF UserComment tag so it can be read back later. Failures are
     * logged and swallowed, so the caller gets no failure signal.
     */
    public suspend fun toJpg(bitmap: Bitmap, path: String, quality: Int = 100): Unit = withContext(Dispatchers.IO) {
        return@withContext try {
            val bitmapFile = File(path)
            if (bitmapFile.getParentFile()?.exists() == false)
                if (bitmapFile!!.getParentFile() != null) bitmapFile!!.getParentFile()!!.mkdirs()
            if (bitmapFile.exists()) bitmapFile.delete()
            bitmapFile.createNewFile()
            val fOut = FileOutputStream(bitmapFile)
            // use closes the stream before the EXIF step, so ExifInterface opens a complete JPEG;
            // saveAttributes then rewrites that file.
            fOut.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut)
                fOut.flush()
            }
            val exif = ExifInterface(bitmapFile!!.getAbsolutePath())
            exif.setAttribute("UserComment", quality.toString())
            exif.saveAttributes()
        } catch (e: Throwable) {
        ErrorLogger.logError("butj",e)
        }
    }

    /**
     * Runs on Dispatchers.Default because the work is CPU-bound. createBitmap sizes the result to
     * the rotated bounds, so 90 degrees swaps width and height; the final true turns on filtering
     * for smoother edges.
     */
    suspend fun rotateBitmap(
        bitmap: Bitmap,
        rotation: Float
    ): Bitmap = withContext(Dispatchers.Default) {
        val matrix: Matrix = Matrix()
        matrix.postRotate(rotation)
        return@withContext Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
