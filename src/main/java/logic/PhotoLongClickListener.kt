package logic

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter

/** A long press on a photo starts drag-selecting from that cell. */
class PhotoLongClickListener(
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        adapter.dragging = true
        adapter.host.highlightPosition(position)
        return true
    }
}
