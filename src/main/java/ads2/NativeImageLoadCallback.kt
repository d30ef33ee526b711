/*
 * Sets a loaded bitmap on one ImageView, or hides the view on failure, always holding the native
 * card's lock while it touches the view.
 */
package ads2

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import image.ImageLoader.IconCallback

class NativeImageLoadCallback(private val holder: PangleNativeCard, private val imageView: ImageView) : IconCallback {
    override fun onBitmapLoaded(bitmap: Bitmap?) {
        synchronized(holder.lock) {
            imageView.setImageBitmap(bitmap)
        }
    }

    override fun onLoadFailed() {
        synchronized(holder.lock) {
            imageView.visibility = View.GONE
        }
    }

}
