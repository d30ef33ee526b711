/*
 * Animates a scan over a document image. The part above the scan line shows the filtered bitmap
 * with a blue tint, the part below shows the original, and a glowing edge marks the line.
 * setOriginBitmap and setFilterBitmap scale each bitmap to the view through fitBitmap, and the
 * first successful call fixes the layout rects and the image size. setProgress, or
 * setGlobalPosition from a window Y, then splits that image at a row, and onDraw paints both
 * pieces. The view must be laid out before bitmaps are set, setProgress does nothing until an
 * original exists, and reset clears everything for reuse.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import pdf.scanner.scannerapp.free.pdfscanner.R

class ScanImageView : View {

    /**
     * Both bitmaps are stored already scaled by fitBitmap, so the source rects index them directly
     * and both use one pixel space.
     */
    private var originBitmap: Bitmap? = null
    private var filterBitmap: Bitmap? = null

    // vùng ảnh chưa quét (nguồn và đích)
    var imageSourceRect: Rect? = null
    /**
     * While this is non-null, fitBitmap skips its layout step; setProgress replaces it with the
     * unscanned slice shifted into view coordinates.
     */
    var imageDestRect: Rect? = null

    // vùng ảnh đã quét, vẽ bằng ảnh đã lọc
    var progressSourceRect: Rect? = null
    var progressDestRect: Rect? = null

    // vùng hiển thị ảnh trong view
    var displayBounds: Rect? = null

    // width, height của ảnh sau khi scale + do ảnh có thể nhỏ hơn view nên có offset
    var imageWidth = 0
    var imageHeight = 0
    /**
     * Stays 0 unless the scaled image is shorter than the view; setGlobalPosition subtracts it so
     * that progress 0 is the image top, not the view top.
     */
    var imageOffsetY = 0

    // ảnh đã scan bao nhiêu %
    private var progress = 0f
    /**
     * When false, onDraw skips the tint, glow and edge and draws only the two bitmap pieces.
     */
    private var scanDecorationEnabled = true

    private val scanAreaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // gradient phủ lên vùng đã quét
    private val glowColors = intArrayOf(
        Color.argb(0,   147, 167, 254),   // trong suốt ở đỉnh
        Color.argb(77,  147, 167, 254),   // vùng giữa
        Color.argb(102, 16,  125, 255)    // vùng đáy, đậm hơn
    )
    /**
     * Positions of the three glowColors along the scanned area's height: clear at the top, darkest
     * at 90% and clamped below that, so the tint is strongest next to the scan line.
     */
    private val glowStops = floatArrayOf(0f, 0.24f, 0.9f)

    /**
     * Height of the edge bar; onDraw also uses it to keep the bar inside the image at 100%
     * progress.
     */
    private val edgeThickness = resources.getDimension(R.dimen.scan_edge_thickness)
    /**
     * Vertical radius of the glow ellipse and height of the strip it is drawn into below the scan
     * line.
     */
    private val glowScaleY = resources.getDimension(R.dimen.scan_edge_glow_scale_y)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 4)
    /**
     * When styleAttr has bit 2 set, the XML attributes are dropped; the two-argument constructor
     * passes 4, which has that bit clear, so its attributes reach View, and the default style
     * attribute is 0 in either case.
     */
    constructor(context: Context, attrs: AttributeSet?, styleAttr: Int) : super(context,
        if ((styleAttr and 2) == 0) attrs else null, 0)

    /**
     * Returns the view to its empty state. Clearing imageDestRect matters because fitBitmap
     * recomputes layout only while it is null, and postInvalidate allows calling this off the UI
     * thread.
     */
    fun reset() {
        originBitmap = null
        filterBitmap = null
        imageSourceRect = null
        imageDestRect = null
        progressSourceRect = null
        progressDestRect = null
        displayBounds = null
        imageWidth = 0
        imageHeight = 0
        imageOffsetY = 0
        progress = 0f
        postInvalidate()
    }

    // scale bitmap để vừa với view rồi tính các toạ độ
    fun fitBitmap(bitmap: Bitmap): Bitmap {
        try {
            val bmpWidth = bitmap.width
            val bmpHeight = bitmap.height

            // The smaller ratio is used so the whole bitmap fits: a 1080x1920 view and a 2160x2880
            // bitmap give ratioX 0.5 and ratioY 0.67, so both sides scale by 0.5 to 1080x1440.
            val ratioX = width * 1f / bmpWidth
            val ratioY = height * 1f / bmpHeight
            val matrix = Matrix()
            if (ratioX >= ratioY) {
                matrix.postScale(ratioY, ratioY)
            } else {
                matrix.postScale(ratioX, ratioX)
            }

            val result = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true)
            // Layout is computed only on the first call after reset; a later call, such as for the
            // second bitmap, just returns the scaled copy, so both bitmaps need to scale to the
            // same size for the shared rects to line up.
            imageDestRect?.let {
                return result
            }

            imageWidth = result.width
            imageHeight = result.height
            // Centers the image: in the example above left is 0 and top is (1920-1440)/2 = 240,
            // giving a dest rect of (0, 240, 1080, 1680).
            val left = (width - imageWidth) / 2f
            val top = (height - imageHeight) / 2f
            val right = width - left
            val bottom = height - top
            val destRect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
            imageDestRect = destRect
            // displayBounds is its own copy, so setProgress replacing imageDestRect does not move
            // the glow and edge bounds.
            displayBounds = Rect(destRect)
            imageSourceRect = Rect(0, 0, imageWidth, imageHeight)

            if (height > imageHeight) {
                imageOffsetY = ((height - imageHeight) / 2f).toInt()
            }
            return result
        } catch (ex: Exception) {
            return bitmap
        }
    }


    /**
     * Returns a copy, so callers cannot move the rect that onDraw uses for the glow and edge.
     */
    fun getImageDisplayBounds(): Rect? {
        return displayBounds?.let { Rect(it) }
    }

    /**
     * Draws three layers: the unscanned original below the split, the filtered bitmap above it
     * with a vertical tint, then the glow and edge at the scan line. The fields are copied to
     * locals so the null checks smart-cast, and each layer is drawn only when all its inputs are
     * set.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = filterBitmap
        val progressSrc = progressSourceRect
        val progressDest = progressDestRect
        val origin = originBitmap
        val imageSrc = imageSourceRect
        val imageDest = imageDestRect

        // vẽ vùng chưa quét bằng ảnh gốc
        if (origin != null && imageSrc != null && imageDest != null) {
            canvas.drawBitmap(origin, imageSrc, imageDest, null)
        }

        // vẽ vùng đã quét (có màu highlight rõ rệt)
        if (bitmap != null && progressDest != null && progressSrc != null) {
            canvas.drawBitmap(bitmap, progressSrc, progressDest, null)
            // Skipped at 0 rows, where the gradient's start and end would coincide; the gradient
            // is rebuilt on every draw because it spans the current scanned area.
            if (scanDecorationEnabled && progressDest.height() > 0) {
                // gradient phủ lên vùng đã quét
                scanAreaPaint.shader = LinearGradient(
                    0f, progressDest.top.toFloat(),
                    0f, progressDest.bottom.toFloat(),
                    glowColors, glowStops, Shader.TileMode.CLAMP
                )
                canvas.drawRect(progressDest, scanAreaPaint)
            }
        }

        // With decoration off, only the image parts are drawn.
        if (!scanDecorationEnabled) return

        val bounds = displayBounds ?: return
        if (bounds.width() <= 0 || bounds.height() <= 0) return

        // Scan line Y: with bounds top 240 and height 1440, progress 50 gives 960; progress 100
        // gives 1680, which is capped at 1680 minus edgeThickness so the edge bar stays inside the
        // image.
        val scanY = min(bounds.top + bounds.height() * progress / 100f,
            bounds.bottom - edgeThickness)
        // Saves before clipping so the image-wide glow cannot spill outside the image;
        // restoreToCount at the end removes the clip.
        val shadowCount = canvas.save()
        canvas.clipRect(bounds)
        // Glow quầng tròn
        canvas.drawRect(
            bounds.left.toFloat(), scanY,
            bounds.right.toFloat(), scanY + glowScaleY,
            glowPaint.apply {
                // A unit radial gradient at the origin is scaled to an ellipse half the image wide
                // and glowScaleY tall, then moved to the middle of the scan line; only its lower
                // half falls inside the drawn strip, fading out sideways and downwards.
                shader = RadialGradient(
                    0f, 0f, 1f,
                    intArrayOf(Color.argb(128, 16, 125, 255), Color.TRANSPARENT),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
                ).also { shader ->
                    shader.setLocalMatrix(
                        Matrix().apply {
                            setScale(bounds.width() / 2f, glowScaleY)
                            postTranslate(bounds.exactCenterX(), scanY)
                        }
                    )
                }
            }
        )
        // Đường viền xanh - trắng - xanh
        canvas.drawRect(
            bounds.left.toFloat(), scanY,
            bounds.right.toFloat(), scanY + edgeThickness,
            edgePaint.apply {
                shader = LinearGradient(
                    bounds.left.toFloat(), 0f,
                    bounds.right.toFloat(), 0f,
                    intArrayOf(Color.rgb(16, 125, 255), Color.WHITE,
                        Color.rgb(16, 125, 255)),
                    floatArrayOf(0f, 0.5f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
        )
        canvas.restoreToCount(shadowCount)
    }

    /**
     * Scaled by the same fitBitmap as the original; whichever of the two setters runs first fixes
     * the layout rects.
     */
    fun setFilterBitmap(bitmap: Bitmap) {
        filterBitmap = fitBitmap(bitmap)
        postInvalidate()
    }

    /**
     * Maps a window Y to progress. With the view at window Y 100, height 1000, imageHeight 900 and
     * imageOffsetY 50, a y of 150 or less gives 0, y 550 gives 100*(550-100-50)/900 = 44.4, and
     * anything beyond 1050 gives 100.
     */
    fun setGlobalPosition(y: Float) {
        val location = IntArray(2)
        getLocationInWindow(location)
        val offsetY = location[1]
        if (y <= offsetY + imageOffsetY) {
            setProgress(0f)
        } else if (y <= offsetY + height - imageOffsetY) {
            val value = 100f * ((y - offsetY) - imageOffsetY) / imageHeight
            setProgress(value)
        } else {
            setProgress(100f)
        }
    }

    fun setOriginBitmap(bitmap: Bitmap) {
        originBitmap = fitBitmap(bitmap)
        postInvalidate()
    }

    /**
     * Clamps progress to 0..100 and splits the scaled image at row processed: progress 25 with
     * imageHeight 800 gives 200, so rows 0..200 come from the filtered bitmap and rows 200..800
     * from the original. Both rects are then shifted by the same centering offset fitBitmap used.
     */
    fun setProgress(progress: Float) {
        // Without an original bitmap the image size is not known, so the call is ignored and
        // progress keeps its old value.
        if (originBitmap == null) {
            return
        }
        this.progress = progress.coerceIn(0f, 100f)
        val left = (width - imageWidth) / 2f
        val top = (height - imageHeight) / 2f
        val processed = (this.progress * imageHeight / 100f).toInt()

        imageSourceRect = Rect(0, processed, imageWidth, imageHeight)
        imageDestRect = Rect().apply {
            set(imageSourceRect!!)
            offset(left.toInt(), top.toInt())
        }

        progressSourceRect = Rect(0, 0, imageWidth, processed)
        progressDestRect = Rect().apply {
            set(progressSourceRect!!)
            offset(left.toInt(), top.toInt())
        }
        postInvalidate()
    }

    /**
     * Redraws right away, so toggling hides or shows the overlay without a change in progress.
     */
    fun setScanDecorationEnabled(enabled: Boolean) {
        scanDecorationEnabled = enabled
        postInvalidate()
    }
}
