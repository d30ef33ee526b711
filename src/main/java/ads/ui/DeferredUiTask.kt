/*
 * Each run casts target to the type that kind selects, so a kind paired with the wrong target
 * throws ClassCastException before doing any work. Nothing loops inside run: the countdown posts
 * its next step through scheduleNext, one step per run. Only the bottom-sheet and Glide branches
 * catch exceptions and log them. The star branch catches only an OutOfMemoryError thrown while
 * creating its bitmap.
 */
package ads.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity
import rating.StarsRatingView
import signature.SignatureLoadListener
import pdfexport.sizedialog.FileSizeDialog
import transforms.ThumbnailTransform
import app.join.AdLog
import kotlin.math.floor

/**
 * Runnable that performs one deferred UI operation on [target], chosen by [kind]:
 *
 *   0 → DeleteFileCall: refresh the panel's views while the panel is visible
 *   1 → TickAnimator: advance the countdown or finish it
 *   2 → FileSizeDialog: hand the measured content height to the bottom sheet behavior
 *   3 → SignatureActivity: load the signature image with Glide
 *   else (default) → StarsRatingView: render the rating bitmap
 */
class DeferredUiTask2(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 to 3 takes the star branch, so its target must be a
        // StarsRatingView.
        when (kind) {
            0 -> {
                val self = target as DeleteFileCall
                if (self.panel.visibility == View.VISIBLE) {
                    self.panel.updateViews(0, arrayOf<View>(self.targetView))
                }
            }
            1 -> {
                val self = target as TickAnimator
                // Mode 1 finishes at once, mode 2 subtracts 200 per run, and any other mode keeps
                // remainingMillis and reschedules while it is positive. Example in mode 2 starting
                // from 500: the value becomes 300 and then 100, each time rescheduling, and
                // reaches -100 on the third run, which finishes.
                if (self.mode != 1) {
                    if (self.mode == 2) {
                        val timeDelta = 200
                        self.remainingMillis = self.remainingMillis - timeDelta
                    }
                    if (self.remainingMillis > 0) {
                        self.scheduleNext()
                        return
                    }
                }
                self.finish()
            }
            2 -> {
                val dialog = target as FileSizeDialog
                try {
                    // If the parent is not a View, or its layout params are not
                    // CoordinatorLayout.LayoutParams, the cast throws ClassCastException and the
                    // catch below logs it.
                    val parent = dialog.L0().parent as View
                    val behavior = (parent.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>?
                    behavior?.H(dialog.L0().measuredHeight)
                } catch (e: Exception) {
                    ErrorLogger.logError("osdoff", e)
                }
            }
            3 -> {
                val self = target as SignatureActivity
                if (!self.isFinishing && !self.isDestroyed) {
                    try {
                        val builder = Glide.c(self).c(self).b()
                        // A null fileRecord gives a null path here, but the !! in the next
                        // statement then throws, and the Throwable catch logs that.
                        builder.w = self.fileRecord?.getFilterImagePath(self)
                        builder.C = true
                        val sized = (builder.n(ThumbnailTransform(self.fileRecord!!.lastEditTime)) as RequestBuilder<*>)
                            .i(self.signatureImageView().width, self.signatureImageView().height) as RequestBuilder<*>
                        sized.v(SignatureLoadListener(self))
                        sized.B(self.signatureImageView())
                    } catch (t: Throwable) {
                        ErrorLogger.logError("sasb", t)
                    }
                }
            }
            else -> { // draws full, empty and partial stars into the view's bitmap
                val bar = target as StarsRatingView
                if (bar.starSize > 0) {
                    // Worked example with rating 3.6: fullStarID is 3, halfStarID is ceil(1.4) = 2
                    // gray stars, and drawHalf is true because 0.6 >= 0.2. With rating 3.1 the 0.1
                    // fraction is below 0.2, so it is dropped and two plain gray stars follow.
                    val fullStarID = floor(bar.rating.toDouble()).toInt()
                    val halfStarID = Math.ceil((5 - bar.rating).toDouble()).toInt()
                    val drawHalf = bar.rating - fullStarID.toFloat() >= 0.2f
                    try {
                        // The bitmap has room for five star slots, so starSize 40 and starSpacing
                        // 8 give 240 by 40. On OutOfMemoryError, bar.bitmap keeps its old value
                        // and the run ends.
                        bar.bitmap = Bitmap.createBitmap((5.0f * (bar.starSize + bar.starSpacing)).toInt(), bar.starSize, Bitmap.Config.ARGB_8888)
                    } catch (e2: OutOfMemoryError) {
                        AdLog.warn(null, "StarsRatingView: Unable to create rating bitmap because of OOME")
                        return
                    }

                    val tempCanvas = Canvas(bar.bitmap!!)
                    var pos = 0

                    val r = bar.starSize / 2

                    StarsRatingView.paint.color = -552162
                    tempCanvas.drawPath(bar.starsPath(r, pos, fullStarID), StarsRatingView.paint)
                    // pos moves past the full stars, so 3 stars of 40 + 8 give x = 144.
                    pos += ((bar.starSize + bar.starSpacing) * fullStarID.toFloat()).toInt()

                    StarsRatingView.paint.color = Color.LTGRAY
                    tempCanvas.drawPath(bar.starsPath(r, pos, halfStarID), StarsRatingView.paint)
                    if (drawHalf) {
                        val scale: Float = (bar.rating.toDouble() - floor(bar.rating.toDouble())).toFloat()
                        StarsRatingView.paint.color = -552162
                        // One star at x 0 is drawn into a bitmap only starSize * fraction wide,
                        // which cuts it to its left part. With 40 and 0.6 that is 24 px, copied
                        // unscaled into dst from pos to pos + 24, over the first gray star.
                        var p1 = bar.starsPath(r, 0, 1)
                        val width = bar.starSize * scale
                        val dst = Rect(pos, 0, (pos + width).toInt(), bar.starSize)
                        val temp = Bitmap.createBitmap(width.toInt(), bar.starSize, Bitmap.Config.ARGB_8888)
                        Canvas(temp).drawPath(p1, StarsRatingView.paint)
                        tempCanvas.drawBitmap(temp, null, dst, StarsRatingView.paint)
                    }
                    bar.invalidate()
                    bar.needsRedraw = false
                }
            }
        }
    }
}
