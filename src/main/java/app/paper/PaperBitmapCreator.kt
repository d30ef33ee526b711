/*
 * Renders one or two page bitmaps onto a single white ARGB_8888 bitmap whose shape follows
 * sourceSize, with paperSize deciding how large a region the pages fill inside it. A single bitmap
 * is only shrunk, never enlarged, and is centred. Two bitmaps are each fitted into equal slots
 * stacked top to bottom. The constructor only stores its arguments, and createBitmap does all the
 * work on each call without changing them.
 */
package app.paper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import document.DocumentGroup
import document.PageSizes.aspectRatio
import document.PageSizes.toPageSize
import kotlin.math.roundToInt

class PaperBitmapCreator(private val sourceSize: DocumentGroup, private val bitmaps: ArrayList<Bitmap>, private val paperSize: DocumentGroup) {
    fun createBitmap(): Bitmap? {
        // Any count other than one or two, including an empty list, gives null.
        when (bitmaps.size) {
            1 -> {
                val bitmap = bitmaps[0]
                val aspectRatio = (bitmap.width * 1.0f) / bitmap.height
                val paperAspectRatio = paperSize.aspectRatio()
                val paperHeight = paperSize.height
                val paperWidth = paperSize.width
                var targetWidth: Float
                var targetHeight: Float
                // Picks the limiting side: a bitmap whose width-to-height ratio exceeds the
                // paper's is sized from its width, otherwise from its height.
                if (aspectRatio > paperAspectRatio) {
                    // The output width grows by the source-to-paper width ratio and is then capped
                    // at the source page width. For example, a 1000 px wide bitmap with a source
                    // twice the paper width gives 2000.
                    targetWidth = (sourceSize.width / paperWidth) * bitmap.width
                    val maxWidth = sourceSize.toPageSize().width.toFloat()
                    if (targetWidth > maxWidth) {
                        targetWidth = maxWidth
                    }
                    targetHeight = targetWidth / sourceSize.aspectRatio()
                } else {
                    val scaledHeight = (sourceSize.height / paperHeight) * bitmap.height
                    targetHeight = sourceSize.toPageSize().height.toFloat()
                    // Keeps the scaled height unless it exceeds the source page height, so height
                    // is capped just as width is in the other branch.
                    if (!(scaledHeight > targetHeight)) {
                        targetHeight = scaledHeight
                    }
                    targetWidth = sourceSize.aspectRatio() * targetHeight
                }
                // Maps the output size back into paper proportions, giving the box the bitmap must
                // fit; in the example above innerWidth returns to 1000.
                val innerWidth = (paperWidth / sourceSize.width) * targetWidth
                val innerHeight = (paperHeight / sourceSize.height) * targetHeight
                // Each factor is 1 when the bitmap already fits that side, so the bitmap can only
                // be reduced.
                var scaleWidth = if (bitmap.width > innerWidth) (innerWidth * 1.0f) / bitmap.width else 1.0f
                val scaleHeight = if (bitmap.height > innerHeight) (innerHeight * 1.0f) / bitmap.height else 1.0f
                // Keeping the smaller factor and using it for both axes preserves the bitmap's
                // aspect ratio while fitting both sides.
                if (scaleWidth > scaleHeight) {
                    scaleWidth = scaleHeight
                }
                val scaleMatrix = Matrix()
                scaleMatrix.postScale(scaleWidth, scaleWidth)
                // Centres the scaled bitmap by offsetting it half the leftover space on each axis.
                scaleMatrix.postTranslate((targetWidth - (bitmap.width * scaleWidth)) / 2.0f, (targetHeight - (bitmap.height * scaleWidth)) / 2.0f)
                val finalBitmap = Bitmap.createBitmap(targetWidth.roundToInt(), targetHeight.roundToInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(finalBitmap)
                // A new ARGB_8888 bitmap starts transparent, so this fill makes the margins around
                // the page white.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, scaleMatrix, null)
                return finalBitmap
            }
            2 -> {
                val bitmap2 = bitmaps[0]
                val bitmap3 = bitmaps[1]
                // Two pages stacked vertically: the spare height is split into top margin, gap and bottom margin
                val ratio = 0.4090909f
                val ratio2 = 0.18181819f
                // Each slot side starts as the larger of the two bitmaps on that side, capped at
                // the paper page size.
                var width = if (bitmap2.width < bitmap3.width) bitmap3.width else bitmap2.width
                val paperGroupWidth = paperSize.toPageSize().width
                if (width > paperGroupWidth) {
                    width = paperGroupWidth
                }
                var height = if (bitmap2.height < bitmap3.height) bitmap3.height else bitmap2.height
                val paperGroupHeight = paperSize.toPageSize().height
                if (height > paperGroupHeight) {
                    height = paperGroupHeight
                }
                // Enlarges whichever slot side is short so the slot matches the paper aspect
                // ratio. For example, a 1000 by 1000 slot against a paper ratio below 1 keeps its
                // width and gets a taller height.
                if ((width * 1.0f) / height > paperSize.aspectRatio()) {
                    height = (width / paperSize.aspectRatio()).toInt()
                } else {
                    width = (paperSize.aspectRatio() * height).toInt()
                }
                val slotWidth = width.toFloat()
                // The output width scales the slot width by the source-to-paper width ratio, and
                // the output height follows from the source aspect ratio.
                val width3 = (sourceSize.width / paperSize.width) * slotWidth
                val height3 = width3 / sourceSize.aspectRatio()
                val slotHeight = height.toFloat()
                // Unlike the single-page case, these factors can exceed 1, so a small bitmap is
                // enlarged. Taking the smaller of the width and height factors keeps it inside its
                // slot; for example, a 1000x1400 slot and a 500x1000 bitmap give 2.0 and 1.4, so
                // 1.4 is used.
                var scale2 = (slotWidth * 1.0f) / bitmap2.width
                val heightScale2 = (slotHeight * 1.0f) / bitmap2.height
                if (scale2 > heightScale2) {
                    scale2 = heightScale2
                }
                var scale3 = (slotWidth * 1.0f) / bitmap3.width
                val heightScale3 = (slotHeight * 1.0f) / bitmap3.height
                if (scale3 > heightScale3) {
                    scale3 = heightScale3
                }
                // This is the height left after two slots. The ratio fraction goes above the first
                // slot, ratio2 goes between the slots, and the rest falls below the second.
                val extraHeight = height3 - (height * 2)
                val topMargin = ratio * extraHeight
                val secondTop = (extraHeight * ratio2) + (topMargin + slotHeight)
                // The slots are centred horizontally, and the dx and dy terms then centre each
                // bitmap inside its slot.
                val sideMargin = (width3 - slotWidth) / 2.0f
                val dx2 = ((slotWidth - (bitmap2.width * scale2)) / 2.0f) + sideMargin
                val dy2 = ((slotHeight - (bitmap2.height * scale2)) / 2.0f) + topMargin
                val dx3 = ((slotWidth - (bitmap3.width * scale3)) / 2.0f) + sideMargin
                val dy3 = ((slotHeight - (bitmap3.height * scale3)) / 2.0f) + secondTop
                val scaleMatrix2 = Matrix()
                scaleMatrix2.postScale(scale2, scale2)
                scaleMatrix2.postTranslate(dx2, dy2)
                val scaleMatrix3 = Matrix()
                scaleMatrix3.postScale(scale3, scale3)
                scaleMatrix3.postTranslate(dx3, dy3)

                val finalBitmap = Bitmap.createBitmap(width3.roundToInt(), height3.roundToInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(finalBitmap)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap2, scaleMatrix2, null)
                canvas.drawBitmap(bitmap3, scaleMatrix3, null)
                return finalBitmap
            }
            else -> return null
        }
    }
}
