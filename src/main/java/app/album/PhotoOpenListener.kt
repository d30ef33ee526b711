/*
 * On click, asks the adapter's host to open a preview of adapter.photos at the position captured
 * when built.
 */
package app.album

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.album.PhotoGridAdapter

class PhotoOpenListener(
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        adapter.host.openPhotoPreview(adapter.photos, position)
    }
}
