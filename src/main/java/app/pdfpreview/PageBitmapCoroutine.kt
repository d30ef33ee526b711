/*
 * Renders a page bitmap onto a white canvas that has the proportions of the chosen paper size, in
 * portrait or landscape, and then draws ink annotations and an optional watermark on top. The
 * constructor only holds the inputs. render picks the orientation, then sizes a frame that fits
 * the page at paper proportions without cutting its height. It places the page either centred or
 * scaled into the area above a blank bottom band, and it returns a new bitmap on each call.
 */
package app.pdfpreview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import app.debug.settings.AdViewBinder
import pagesetup.AppConstants
import pagesetup.PageOrientation
import app.thumbnail.ThumbnailEntry

class PageBitmapCoroutine(
    val pageBitmap: Bitmap,
    val sizeMode: PageOrientation,
    val paperSize: AppConstants,
    val withMargins: Boolean,
    val annotations: ArrayList<AdViewBinder.Annotation>?,
    val stamp: ThumbnailEntry?
) {

    fun render(): Bitmap {
        val imgRatio = 1.0f * pageBitmap.getWidth() / pageBitmap.getHeight()

        // AUTO gives landscape only when the page is strictly wider than tall, so a square page
        // comes out portrait.
        val resolvedMode: PageOrientation = when (sizeMode) {
            PageOrientation.AUTO -> {
                if (pageBitmap.getWidth() > pageBitmap.getHeight()) PageOrientation.LANDSCAPE
                else PageOrientation.PORTRAIT
            }
            else -> sizeMode
        }

        // Paper width and height are swapped for this mode
        val paperW = when (resolvedMode) {
            PageOrientation.LANDSCAPE -> paperSize.height.toFloat()
            else -> paperSize.width.toFloat()
        }
        val paperH = when (resolvedMode) {
            PageOrientation.LANDSCAPE -> paperSize.width.toFloat()
            else -> paperSize.height.toFloat()
        }

        var frameW: Int; var frameH: Int
        // A page that is wider than the paper ratio keeps its width and the frame height comes
        // from that ratio; otherwise the page keeps its height. Example: a 1000x1000 page on paper
        // with ratio 210/297 ≈ 0.707 gives a frame of 1000x1414.
        if (imgRatio > 1.0f * paperW / paperH) {
            frameW = pageBitmap.getWidth()
            frameH = (frameW.toFloat() / (1.0f * paperW / paperH)).toInt()
        } else {
            frameH = pageBitmap.getHeight()
            frameW = (1.0f * paperW / paperH * frameH).toInt()
        }
        val frameRatio = 1.0f * frameW / frameH

        // If truncation left the frame shorter than the page, the frame grows back to the page
        // height at the same ratio.
        if (frameH < pageBitmap.getHeight()) {
            frameH = pageBitmap.getHeight()
            frameW = (frameH * frameRatio).toInt()
        }

        // createBitmap throws if either frame dimension is zero or negative.
        val outBitmap = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outBitmap)
        canvas.drawColor(Color.WHITE)

        if (withMargins) {
            // Reserve space at the bottom and shrink the page to fit above it
            val shortSide = if (frameH > frameW) frameW else frameH
            // The margin is 35% of the short side, and the band removed from the bottom is
            // margin*49/160 plus margin/10 (integer division). Example: for a 1000x1414 frame the
            // margin is 350, the band is 107.19 + 35, and contentH is about 1271.8.
            val margin = (shortSide * 0.35f).toInt()
            val contentH = frameH - (margin / 160f * 49 + margin / 10)

            var scale = 1f
            if (contentH < pageBitmap.getHeight()) {
                // A scale above 1 shrinks the page just enough to fit contentH; a shorter page is
                // drawn at its own size.
                scale = pageBitmap.getHeight() / contentH
            }
            // This is the right edge of the destination rect (left offset plus scaled width), not
            // a width.
            val contentW = (frameW - (frameW - pageBitmap.getWidth() / scale) / 2f).toInt()

            // The page is centred horizontally in the frame but vertically only within contentH,
            // which leaves the bottom band white.
            canvas.drawBitmap(
                pageBitmap, null,
                Rect(
                    ((frameW - pageBitmap.getWidth() / scale) / 2f).toInt(),
                    ((contentH - pageBitmap.getHeight() / scale) / 2f).toInt(),
                    contentW,
                    (contentH - (contentH - pageBitmap.getHeight() / scale) / 2f).toInt()
                ),
                null
            )
        } else {
            // Without margins the page is drawn unscaled and centred in the frame.
            canvas.drawBitmap(
                pageBitmap,
                (frameW - pageBitmap.getWidth()) / 2f,
                (frameH - pageBitmap.getHeight()) / 2f,
                null
            )
        }

        annotations?.let { list ->
            val paint = Paint().apply { isAntiAlias = true; style = Paint.Style.FILL }
            for (ink in list) {
                // Annotation coordinates are scaled by frameW / ink.scale before the translate to
                // (x, y) and the matrix are applied. save/restore keeps each transform from
                // affecting the next annotation or the watermark.
                val zoom = frameW / ink.scale
                canvas.save()
                canvas.scale(zoom, zoom)
                canvas.translate(ink.x, ink.y)
                canvas.drawBitmap(ink.bitmap, ink.matrix, paint)
                canvas.restore()
            }
        }

        // The watermark is drawn last, so it covers both the page and the annotations.
        stamp?.let { ThumbnailEntry.WatermarkRenderer.draw(canvas, it) }

        return outBitmap
    }
}
