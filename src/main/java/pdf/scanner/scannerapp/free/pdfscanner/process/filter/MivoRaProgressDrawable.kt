/*
 * Draws a pill-shaped progress bar: a translucent rounded background, then a body gradient up to
 * the brightest point and a tail gradient beyond it, both clipped to the same rounded outline. The
 * drawable's level sets where the edges sit, and completionFraction pushes both edges to the right
 * end whatever the level. onBoundsChange must run before anything is drawn, since it fills the
 * bounds and the clip path that draw relies on. setAlpha rebuilds the shaders because their colors
 * carry the alpha.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class MivoRaProgressDrawable : Drawable() {
  private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val progressBodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val progressTailPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val progressBodyShaderMatrix = Matrix()
  private val progressTailShaderMatrix = Matrix()
  private val drawingBounds = RectF()
  private val drawingPath = Path()
  private var drawableAlpha = MAX_ALPHA
  private var completionFraction = 0f

  init {
    updatePaints()
  }

  override fun draw(canvas: Canvas) {
    // Empty until onBoundsChange supplies a non-empty rect, so nothing is drawn before layout or
    // at zero size.
    if (drawingBounds.isEmpty) {
      return
    }
    val cornerRadius = drawingBounds.height() / 2f
    canvas.drawRoundRect(drawingBounds, cornerRadius, cornerRadius, backgroundPaint)
    // Level 0..10000 maps to 0..1; for example, level 9550 gives 0.955.
    val progressFraction = level.coerceIn(0, MAX_LEVEL) / MAX_LEVEL.toFloat()
    val brightestFraction = calculateProcessingBrightestFraction(progressFraction)
    val tailEndFraction = calculateProcessingTailEndFraction(progressFraction)
    // Blends both edges toward 1, so at completion 1 the body fills the full width and the tail
    // has none.
    val brightestXFraction = lerp(brightestFraction, 1f, completionFraction)
    val tailEndXFraction = lerp(tailEndFraction, 1f, completionFraction)
    val width = drawingBounds.width()
    val startX = drawingBounds.left + (brightestXFraction * width)
    val endX = drawingBounds.left + (tailEndXFraction * width)
    // The body gradient is stretched to the full width and ends at startX, so its end color falls
    // exactly where the tail gradient starts.
    updateShaderMatrix(progressBodyShaderMatrix, progressBodyPaint.shader, width, startX - width)
    // A negative tail width is clamped to 0, and updateShaderMatrix then keeps the scale at
    // MIN_SHADER_WIDTH so the matrix stays invertible.
    updateShaderMatrix(progressTailShaderMatrix, progressTailPaint.shader, (endX - startX).coerceAtLeast(0f), startX)
    val saveCount = canvas.save()
    // Clipping to the rounded path keeps the rectangle fills inside the pill's round ends.
    canvas.clipPath(drawingPath)
    val bodyRight = startX.coerceIn(drawingBounds.left, drawingBounds.right)
    if (bodyRight > drawingBounds.left) {
      canvas.drawRect(drawingBounds.left, drawingBounds.top, bodyRight, drawingBounds.bottom, progressBodyPaint)
    }
    val tailLeft = startX.coerceAtLeast(drawingBounds.left)
    val tailRight = endX.coerceAtMost(drawingBounds.right)
    if (tailRight > tailLeft) {
      canvas.drawRect(tailLeft, drawingBounds.top, tailRight, drawingBounds.bottom, progressTailPaint)
    }
    canvas.restoreToCount(saveCount)
  }

  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    drawingBounds.set(bounds)
    val cornerRadius = drawingBounds.height() / 2f
    drawingPath.reset()
    drawingPath.addRoundRect(drawingBounds, cornerRadius, cornerRadius, Path.Direction.CW)
  }

  override fun onLevelChange(level: Int): Boolean {
    // Returning true tells the caller that the drawable changed with the new level.
    invalidateSelf()
    return true
  }

  override fun setAlpha(alpha: Int) {
    val coercedAlpha = alpha.coerceIn(0, MAX_ALPHA)
    if (drawableAlpha == coercedAlpha) {
      return
    }
    drawableAlpha = coercedAlpha
    updatePaints()
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    backgroundPaint.colorFilter = colorFilter
    progressBodyPaint.colorFilter = colorFilter
    progressTailPaint.colorFilter = colorFilter
    invalidateSelf()
  }

  fun setCompletionFraction(fraction: Float) {
    val clampedFraction = fraction.coerceIn(0f, 1f)
    if (completionFraction == clampedFraction) {
      return
    }
    completionFraction = clampedFraction
    invalidateSelf()
  }

  // Position of the progress inside the processing loop range, clamped to 0..1.
  private fun calculateLoopFraction(progressFraction: Float): Float {
    return ((progressFraction - PROCESSING_LOOP_START_FRACTION) / (PROCESSING_LOOP_LIMIT_FRACTION - PROCESSING_LOOP_START_FRACTION)).coerceIn(0f, 1f)
  }

  private fun calculateProcessingBrightestFraction(progressFraction: Float): Float {
    // Below the loop start the tail is a fixed 0.17 wide and moves with the progress; for example,
    // 0.5 gives a brightest point at 0.33 and a tail end at 0.5.
    if (progressFraction <= PROCESSING_LOOP_START_FRACTION) {
      return progressFraction - NORMAL_TAIL_WIDTH_FRACTION
    }
    // Inside the loop range both edges slow down: progress from 0.92 to 0.99 moves the brightest
    // point from 0.75 to 0.94 and the tail end from 0.92 to 0.98. At 0.955 the loop fraction is
    // 0.5, which gives 0.845 and 0.95.
    return lerp(PROCESSING_LOOP_START_FRACTION - NORMAL_TAIL_WIDTH_FRACTION, WAITING_BRIGHTEST_LIMIT_FRACTION, calculateLoopFraction(progressFraction))
  }

  private fun calculateProcessingTailEndFraction(progressFraction: Float): Float {
    if (progressFraction <= PROCESSING_LOOP_START_FRACTION) {
      return progressFraction
    }
    return lerp(PROCESSING_LOOP_START_FRACTION, WAITING_TAIL_END_LIMIT_FRACTION, calculateLoopFraction(progressFraction))
  }

  private fun lerp(start: Float, end: Float, fraction: Float): Float {
    return start + ((end - start) * fraction)
  }

  /**
   * Scales the color's own alpha by alpha/255 with integer division; for example, 200 at a
   * drawable alpha of 128 becomes 100.
   */
  private fun modulateAlpha(color: Int, alpha: Int): Int {
    val sourceAlpha = Color.alpha(color)
    return Color.argb(sourceAlpha * alpha / MAX_ALPHA, Color.red(color), Color.green(color), Color.blue(color))
  }

  private fun updatePaints() {
    backgroundPaint.color = modulateAlpha(BACKGROUND_COLOR, drawableAlpha)
    // The gradients run from x 0 to 1 in local space; updateShaderMatrix scales and moves them to
    // pixel positions on every draw.
    progressBodyPaint.shader = LinearGradient(
        0f,
        0f,
        1f,
        0f,
        intArrayOf(
            modulateAlpha(PROGRESS_START_COLOR, drawableAlpha),
            modulateAlpha(PROGRESS_CENTER_COLOR, drawableAlpha)
        ),
        null,
        Shader.TileMode.CLAMP
    )
    progressTailPaint.shader = LinearGradient(
        0f,
        0f,
        1f,
        0f,
        modulateAlpha(PROGRESS_CENTER_COLOR, drawableAlpha),
        modulateAlpha(PROGRESS_END_COLOR, drawableAlpha),
        Shader.TileMode.CLAMP
    )
  }

  private fun updateShaderMatrix(matrix: Matrix, shader: Shader?, width: Float, originX: Float) {
    matrix.reset()
    matrix.setScale(width.coerceAtLeast(MIN_SHADER_WIDTH), 1f)
    matrix.postTranslate(originX, 0f)
    shader?.setLocalMatrix(matrix)
  }

  private companion object {
    const val BACKGROUND_COLOR = 0x4DFFFFFF
    const val PROGRESS_START_COLOR = -0x8a9c01
    const val PROGRESS_CENTER_COLOR = -0xef8201
    const val PROGRESS_END_COLOR = 0x107DFF
    const val NORMAL_TAIL_WIDTH_FRACTION = 0.17f
    const val PROCESSING_LOOP_START_FRACTION = 0.92f
    const val PROCESSING_LOOP_LIMIT_FRACTION = 0.99f
    const val WAITING_BRIGHTEST_LIMIT_FRACTION = 0.94f
    const val WAITING_TAIL_END_LIMIT_FRACTION = 0.98f
    const val MAX_LEVEL = 10000
    const val MAX_ALPHA = 255
    const val MIN_SHADER_WIDTH = 0.001f
  }
}
