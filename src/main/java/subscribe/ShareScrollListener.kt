package subscribe

import androidx.core.widget.NestedScrollView
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity

/** Fades the status-bar cover in while the content scrolls under the status bar. */
class ShareScrollListener(private val coverHeight: Int, private val activity: ShareSubscribeActivity) :
    NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        activity.topCover.alpha = if (coverHeight <= 0) 1f else (scrollY.toFloat() / coverHeight).coerceIn(0f, 1f)
    }
}
