/*
 * Turns a drag over the album grid into selection changes on the photo adapter, one position at a
 * time.
 */
package selection

import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity

/** Applies the album's drag-selection to its grid: each position is selected or cleared. */
class DragSelectHelper(private val activity: SelectPhotoFromAlbumActivity) {

    fun isSelected(position: Int): Boolean =
        activity.photoAdapter?.photos?.getOrNull(position)?.selected == true

    fun updateSelection(start: Int, end: Int, selected: Boolean) {
        val adapter = activity.photoAdapter ?: return
        // The range includes both ends, and a start above end changes nothing.
        for (position in start..end) {
            val photo = adapter.photos.getOrNull(position) ?: continue
            // Photos already in the wanted state are skipped, so onPhotoSelected fires only on a
            // real change.
            if (photo.selected == selected) continue
            if (selected) adapter.selectItem(position, false) else adapter.deselectItem(position)
            activity.onPhotoSelected(photo)
        }
    }
}
