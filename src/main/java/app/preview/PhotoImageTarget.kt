package app.preview

import S4.b_2
import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Receives the bitmap loaded by PhotoPagerAdapter for one page.
 */
class PhotoImageTarget (
    val holder: PhotoPagerAdapter.PhotoViewHolder,
    pos: Int,
    photoPagerAdapter: PhotoPagerAdapter,
    imageView: ImageView,
) : b_2(imageView) {

    override fun d(resource: Any?) {
        // The resource must be a Bitmap or null, as asBitmap() produces, or this cast throws.
        val bitmap = resource as Bitmap?
        g(bitmap)
        holder.thumbnail.setImageBitmap(bitmap)
    }
}
