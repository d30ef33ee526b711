/*
 * Spaces photo grid items with the space_4dp dimension on the left and right, space_6dp below and
 * nothing above, reading the resources on each call.
 */
package app.album

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity

class RecyclerSpacingDecoration(private val activity: SelectPhotoFromAlbumActivity) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = 0
        // getDimension gives pixels as a float and toInt truncates, so 10.5px becomes 10.
        outRect.bottom = activity.resources.getDimension(R.dimen.space_6dp).toInt()
        // Neighbouring items each add this inset, so the visible gap between columns is twice it.
        outRect.left = activity.resources.getDimension(R.dimen.space_4dp).toInt()
        outRect.right = activity.resources.getDimension(R.dimen.space_4dp).toInt()
    }
}
