package logic

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter
import kotlin.math.abs

/**
 * On a photo: a sideways move past the touch slop starts drag-selecting from this cell, so a
 * finger swept across the grid selects the photos it passes (vertical moves still scroll).
 */
class PhotoDragTouchListener(
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                adapter.touchDownX = event.rawX
                adapter.touchDownY = event.rawY
                adapter.dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                val dx = abs(event.rawX - adapter.touchDownX)
                val dy = abs(event.rawY - adapter.touchDownY)
                if (!adapter.dragging && dx > slop && dx > dy) {
                    adapter.dragging = true
                    adapter.host.highlightPosition(position)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> adapter.dragging = false
        }
        return false
    }
}
