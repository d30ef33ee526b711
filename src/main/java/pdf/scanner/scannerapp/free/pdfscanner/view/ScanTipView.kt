package pdf.scanner.scannerapp.free.pdfscanner.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.ui.motion.DeferredActionRunnable
import app.ui.motion.ScanTipAnimatorListener

/**
 * The scan over the filter screen's paper while the first automatic filter runs: a scan line sweeps
 * down to the bottom background, which covers the controls below the pages and holds the progress bar.
 * PaperScanSetupRunnable shows it; the pager's first result ends it (MultiActionRunnable kind 0).
 */
class ScanTipView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** Told where the scan is and when it has finished (the filter screen's FilterTipListener). */
    interface ScanProgressListener {
        fun onScanFinished()
        /** [f] is the scan line's y in window coordinates. */
        fun onScanProgress(f: Float)
    }

    /** The scan line; one sweep down the paper takes [duration] ms. */
    class ScanLineView(context: Context) : View(context) {
        val duration = 2000
    }

    var scanProgressListener: ScanProgressListener? = null
        private set

    val scanView = ScanLineView(context).apply { setBackgroundColor(Color.rgb(16, 125, 255)) }
    /** The bottom background: as high as the controls it covers (setBottomBgHeight). */
    val tipContainer = FrameLayout(context).apply {
        setBackgroundColor(Color.WHITE)
        // Taps on the covered controls stop here while the scan runs.
        isClickable = true
    }
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    /** Sweeps the line again and again until the first result; its value is the line's place, 0 to 1. */
    val progressAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = scanView.duration.toLong()
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener(ScanTipAnimatorListener(this@ScanTipView))
    }

    /** Takes the line from where the result found it to the bottom, then hides the tip. */
    val finishAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    /** Set when the first result ends the scan: the finish then runs once and no sweep starts again. */
    var bottomBgReady = false

    /** How far the line travels: from the top of the tip down to the bottom background. */
    val scanRange: Float get() = (height - tipContainer.height).coerceAtLeast(0).toFloat()

    init {
        val density = resources.displayMetrics.density
        addView(scanView, LayoutParams(LayoutParams.MATCH_PARENT, (2 * density).toInt(), Gravity.TOP))
        addView(tipContainer, LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM))
        val side = (24 * density).toInt()
        tipContainer.addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            leftMargin = side
            rightMargin = side
        })
    }

    fun setScanProgressListener(listener: ScanProgressListener) {
        scanProgressListener = listener
    }

    /** The sweep starts once this size is laid out (DeferredActionRunnable kind 0, updateBottomBg). */
    fun setBottomBgHeight(height: Int) {
        tipContainer.layoutParams.height = height
        tipContainer.requestLayout()
        post(DeferredActionRunnable(this, 0))
    }

    /** Puts the scan line [y] below the tip's top and tells the listener where it is in the window. */
    fun moveScanLine(y: Float, windowTop: Int) {
        scanView.translationY = y
        scanProgressListener?.onScanProgress(windowTop + y)
    }

    override fun onDetachedFromWindow() {
        progressAnimator.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Redraws the tip line's bottom background once its size is known (posted by
         * app.ui.motion.DeferredActionRunnable kind 0) and starts the sweep, unless a result has
         * already ended the scan.
         */
        @JvmStatic
        fun updateBottomBg(view: ScanTipView) {
            view.invalidate()
            if (!view.bottomBgReady && !view.progressAnimator.isStarted) {
                view.progressAnimator.start()
            }
        }
    }
}
