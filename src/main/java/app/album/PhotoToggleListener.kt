/*
 * Flips a photo's selection on click, with no check against any selection limit, after asking the
 * item's parent to stop intercepting touch events, then reports the item to the host.
 */
package app.album

import android.view.View
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter

class PhotoToggleListener(
    private val holder: PhotoGridAdapter.PhotoViewHolder,
    private val item: PhotoItem,
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
        if (!item.selected) {
            adapter.selectItem(position, true)
        } else {
            adapter.deselectItem(position)
        }
        adapter.host.onPhotoSelected(item)
    }
}
