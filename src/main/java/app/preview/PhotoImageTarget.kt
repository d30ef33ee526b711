/*
 * Glide target that places a loaded bitmap in the pager item's view through the base class, then
 * sets the same bitmap on holder.thumbnail, which PhotoPagerAdapter passes as that view.
 */
package app.preview

import com.bumptech.glide.request.target.BitmapImageViewTarget
import android.graphics.Bitmap
import android.widget.ImageView

class PhotoImageTarget (
    val holder: PhotoPagerAdapter.PhotoViewHolder,
    pos: Int,
    photoPagerAdapter: PhotoPagerAdapter,
    imageView: ImageView,
) : BitmapImageViewTarget(imageView) {

    override fun setResource(resource: Bitmap?) {
        // The resource is a Bitmap or null, as asBitmap() produces.
        val bitmap = resource
        super.setResource(bitmap)
        holder.thumbnail.setImageBitmap(bitmap)
    }
}
