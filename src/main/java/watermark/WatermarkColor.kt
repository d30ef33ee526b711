package watermark

import android.graphics.Color
import app.thumbnail.ThumbnailEntry

/** The colours offered for a text watermark (RGB; the alpha comes from the opacity slider). */
enum class WatermarkColor(val rgb: Int) {
    WHITE(0xFFFFFF),
    GRAY(0x9BA9C5),
    BLACK(0x000000),
    RED(0xFA5500),
    BLUE(0x347DFF),
    ORANGE(0xFA9126)
}

object ThumbnailColorUtil {
    /** The colour's RGB value. */
    @JvmStatic
    fun getColorValue(color: WatermarkColor): Int = color.rgb

    /** The RGB value as an opaque colour. */
    @JvmStatic
    fun toArgb(rgb: Int): Int = Color.rgb(rgb shr 16 and 0xFF, rgb shr 8 and 0xFF, rgb and 0xFF)
}

/** The palette entry with the watermark's RGB; GRAY when it is none of them. */
fun ThumbnailEntry.colorType(): WatermarkColor =
    WatermarkColor.values().firstOrNull { it.rgb == (color and 0xFFFFFF) } ?: WatermarkColor.GRAY

/** The opacity slider's position for the watermark's alpha (alpha 16..255 is 0..100). */
fun ThumbnailEntry.colorProgress(): Int = (((color ushr 24) - 16) * 100 / 239).coerceIn(0, 100)
