/*
 * Resets the album header when the album popup closes. It drops the popup reference, unselects the
 * arrow and shows the current album's name, or the all-photos label when there is none. Then it
 * refreshes the bottom bar.
 */
package app.album

import android.widget.PopupWindow
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity

class AlbumPopupDismissListener(private val activity: SelectPhotoFromAlbumActivity) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        activity.albumPopupWindow = null
        activity.albumSelectedStateIV.isSelected = false
        activity.albumNameTV.text = activity.currentAlbum?.name ?: activity.getString(R.string.all_photos)
        activity.updateBottomBar()
    }
}
