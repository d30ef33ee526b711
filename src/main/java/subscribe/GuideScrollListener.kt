package subscribe

import android.view.View
import androidx.core.widget.NestedScrollView
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Fades the status-bar cover (R.id.rp) in while the paywall content scrolls under the status bar. */
class GuideScrollListener(private val coverHeight: Int, private val activity: BaseSubscribeActivity) :
    NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        activity.findViewById<View>(R.id.rp)?.alpha =
            if (coverHeight <= 0) 1f else (scrollY.toFloat() / coverHeight).coerceIn(0f, 1f)
    }
}
