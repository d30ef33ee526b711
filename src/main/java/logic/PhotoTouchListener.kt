package logic

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter

/** Remembers where a touch on a cell's check area went down; the click itself goes on. */
class PhotoTouchListener(
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            adapter.touchDownX = event.rawX
            adapter.touchDownY = event.rawY
            adapter.dragging = false
        }
        return false
    }
}
