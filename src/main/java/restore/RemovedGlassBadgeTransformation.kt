/*
 * Glide transformation that cuts a size×size square at (offsetX, offsetY), blurs it and paints it
 * as a circle under a dark translucent tint. The cache key, equals and hashCode all use the same
 * three parameters, so Glide can reuse results for each parameter set.
 */
package restore

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/** Copies a square region of the source, blurs it and draws it as a dimmed circle. */
class RemovedGlassBadgeTransformation(val offsetX: Int, val offsetY: Int, val size: Int) : BitmapTransformation() {
    /**
     * The key is the fixed id bytes followed by 12 bytes holding the three ints in order, so any
     * change in offset or size gives a different key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(RemovedGlassBadgeTransformation.idBytes)
        messageDigest.update(
            ByteBuffer.allocate(12).putInt(offsetX).putInt(offsetY).putInt(size).array()
        )
    }

    override fun equals(other: Any?): Boolean =
        other is RemovedGlassBadgeTransformation && other.offsetX == offsetX && other.offsetY == offsetY && other.size == size

    override fun hashCode(): Int = ((-460246398 + offsetX) * 31 + offsetY) * 31 + size

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output is always size×size, and outWidth and outHeight are not consulted.
        val source = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            // Coordinates past the source edges are clamped, so a square that overhangs the bitmap
            // repeats its border pixels.
            val sourceY = (offsetY + y).coerceIn(0, toTransform.height - 1)
            for (x in 0 until size) {
                pixels[y * size + x] = toTransform.getPixel((offsetX + x).coerceIn(0, toTransform.width - 1), sourceY)
            }
        }
        source.setPixels(pixels, 0, size, 0, 0, size, size)
        // The radius is 18% of size, truncated, with a minimum of 4. Size 40 gives 7 (diameter
        // 15), and size 16 gives 2.88, truncated to 2 and raised to 4.
        val blurRadius = (size * 0.18f).toInt().coerceAtLeast(4)
        val blurred = pixels.copyOf()
        val temp = IntArray(blurred.size)
        // Three passes of a separable box blur, each going horizontally into temp and then
        // vertically back into blurred, which together approximate a Gaussian blur.
        repeat(3) {
            val diameter = blurRadius * 2 + 1
            for (y in 0 until size) {
                var red = 0; var green = 0; var blue = 0; var alpha = 0
                // Primes a running sum over the window centred on x = 0, with clamped indices so
                // the edge pixel is counted several times. Alpha uses ushr so the sign bit is not
                // smeared.
                for (x in -blurRadius..blurRadius) {
                    val color = blurred[y * size + x.coerceIn(0, size - 1)]
                    alpha += color ushr 24; red += color shr 16 and 0xff
                    green += color shr 8 and 0xff; blue += color and 0xff
                }
                // Writes each channel's window average (integer division truncates), then slides
                // the window by subtracting the pixel leaving and adding the one entering, so each
                // step costs the same whatever the radius.
                for (x in 0 until size) {
                    temp[y * size + x] = (alpha / diameter shl 24) or (red / diameter shl 16) or
                        (green / diameter shl 8) or (blue / diameter)
                    val outgoing = blurred[y * size + (x - blurRadius).coerceIn(0, size - 1)]
                    val incoming = blurred[y * size + (x + blurRadius + 1).coerceIn(0, size - 1)]
                    alpha += (incoming ushr 24) - (outgoing ushr 24)
                    red += (incoming shr 16 and 0xff) - (outgoing shr 16 and 0xff)
                    green += (incoming shr 8 and 0xff) - (outgoing shr 8 and 0xff)
                    blue += (incoming and 0xff) - (outgoing and 0xff)
                }
            }
            // The same sliding sum runs down each column, reading the horizontal result in temp
            // and writing into blurred for the next pass.
            for (x in 0 until size) {
                var red = 0; var green = 0; var blue = 0; var alpha = 0
                for (y in -blurRadius..blurRadius) {
                    val color = temp[y.coerceIn(0, size - 1) * size + x]
                    alpha += color ushr 24; red += color shr 16 and 0xff
                    green += color shr 8 and 0xff; blue += color and 0xff
                }
                for (y in 0 until size) {
                    blurred[y * size + x] = (alpha / diameter shl 24) or (red / diameter shl 16) or
                        (green / diameter shl 8) or (blue / diameter)
                    val outgoing = temp[(y - blurRadius).coerceIn(0, size - 1) * size + x]
                    val incoming = temp[(y + blurRadius + 1).coerceIn(0, size - 1) * size + x]
                    alpha += (incoming ushr 24) - (outgoing ushr 24)
                    red += (incoming shr 16 and 0xff) - (outgoing shr 16 and 0xff)
                    green += (incoming shr 8 and 0xff) - (outgoing shr 8 and 0xff)
                    blue += (incoming and 0xff) - (outgoing and 0xff)
                }
            }
        }
        source.setPixels(blurred, 0, size, 0, 0, size, size)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        // A pooled bitmap may hold old pixels, so it is cleared before only the circle is painted.
        result.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(result)
        val radius = size / 2f
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawCircle(radius, radius, radius, imagePaint)
        canvas.drawCircle(radius, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(92, 22, 26, 31)
        })
        // The intermediate goes back to the pool only after both circles are drawn, because the
        // shader reads it while drawing.
        pool.put(source)
        return result
    }

    companion object {
        @JvmField
        val idBytes: ByteArray =
            "pdf.scanner.scannerapp.free.pdfscanner.drive.restore.RemovedGlassBadgeTransformation.v3".toByteArray(Key.CHARSET)
    }
}
