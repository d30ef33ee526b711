package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The scanning tip line over the filter screen's pages. */
class ScanTipView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /** Told where the scan is and when it has finished (the filter screen's FilterTipListener). */
    interface ScanProgressListener {
        fun onScanFinished()
        fun onScanProgress(f: Float)
    }

    var scanProgressListener: ScanProgressListener? = null

    companion object {
        /**
         * Redraws the tip line's bottom background once its size is known (posted by
         * app.ui.motion.DeferredActionRunnable kind 0).
         */
        @JvmStatic
        fun updateBottomBg(view: ScanTipView) {
            view.invalidate()
        }
    }
}
