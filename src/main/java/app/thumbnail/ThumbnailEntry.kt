package app.thumbnail

import android.graphics.Canvas
import android.graphics.Paint
import org.json.JSONObject

/**
 * A text watermark: the text, its size as a fraction of the page width and its ARGB colour.
 * Stored and handed between screens as JSON (js_t, ji_s, ji_c).
 */
class ThumbnailEntry(var text: String, var size: Float = 0.08f, var color: Int = 0x879BA9C5.toInt()) {

    val textSize: Float get() = size

    /** The alpha of [color] (0 transparent .. 255 opaque). */
    fun transparency(): Int = color ushr 24

    object WatermarkRenderer {
        /** Null when the JSON cannot be read. */
        fun parse(json: String): ThumbnailEntry? {
            return try {
                val jsonObject = JSONObject(json)
                ThumbnailEntry(
                    jsonObject.getString("js_t"),
                    jsonObject.getDouble("ji_s").toFloat(),
                    jsonObject.getInt("ji_c")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun toJson(entry: ThumbnailEntry): String {
            val jsonObject = JSONObject()
            jsonObject.put("js_t", entry.text)
            jsonObject.put("ji_s", entry.size.toDouble())
            jsonObject.put("ji_c", entry.color)
            return jsonObject.toString()
        }

        /** Draws the text across the canvas in slanted rows, text height = width * size. */
        fun draw(canvas: Canvas, entry: ThumbnailEntry) {
            if (entry.text.isEmpty()) return
            val width = canvas.width.toFloat()
            val height = canvas.height.toFloat()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = entry.color
            paint.textSize = width * entry.size
            val textWidth = paint.measureText(entry.text)
            val stepX = textWidth + paint.textSize * 2
            val stepY = paint.textSize * 4
            canvas.save()
            canvas.rotate(-30f, width / 2, height / 2)
            var y = -height
            while (y < height * 2) {
                var x = -width
                while (x < width * 2) {
                    canvas.drawText(entry.text, x, y, paint)
                    x += stepX
                }
                y += stepY
            }
            canvas.restore()
        }
    }

    companion object {
        fun parse(json: String): ThumbnailEntry? = WatermarkRenderer.parse(json)
    }
}
