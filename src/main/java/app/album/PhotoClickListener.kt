/*
 * Toggles a photo's selection on click: an unselected photo is selected only while AlbumCache
 * holds fewer selected photos than the capture type's limit, otherwise the host shows a limit
 * toast.
 */
package app.album

import android.view.View
import media.PhotoItem
import app.util4.showSelectionToast
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter

class PhotoClickListener(
    private val position: Int,
    private val item: PhotoItem,
    private val adapter: PhotoGridAdapter
) : (View) -> Unit {

    override fun invoke(v: View) {
        if (!item.selected) {
            if (AlbumCache.getInstance().selectedPhotos.size < adapter.logic.captureType.limit) {
                adapter.selectItem(position, true)
                adapter.host.onPhotoSelected(item)
            } else {
                adapter.host.showSelectionToast(adapter.host.thisLogic.captureType.limit)
            }
        } else {
            adapter.deselectItem(position)
            adapter.host.onPhotoSelected(item)
        }
        // Notifies the whole range from 0 to photos.size, so every cell rebinds, not only the
        // clicked one.
        adapter.notifyItemRangeChanged(0, adapter.photos.size)
    }
}
