/*
 * Keeps an EdgeDetector that detectDocEdgeInvoker creates on first use and reuses. It also loads
 * an image path into a Bitmap via Glide, limited to 1024 by 1024 and passed through
 * ThumbnailTransform with the rotation. submit().get() blocks the calling thread until loading
 * finishes.
 */
package vision.docedge

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import edge.EdgeDetector
import app.bitmap.ThumbnailTransform
import java.util.concurrent.ExecutionException

class DetectDocEdgeHelper {

    companion object {

        /**
         * Normalized x,y pairs for top-left, top-right, bottom-left and bottom-right, covering the
         * whole image.
         */
        val DEFAULT_CORNERS = arrayListOf(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F)
    }

    /**
     * Set by detectDocEdgeInvoker on first use and kept for later calls.
     */
    var detector: EdgeDetector? = null

    @Throws(InterruptedException::class, ExecutionException::class)
    fun loadBitmap(
        context: Context,
        imgPath: String,
        rotate: Long
    ): Bitmap {
        val options = RequestOptions()
            .override(1024, 1024)
        val bitmap = Glide.with(context)
            .asBitmap()
            .load(imgPath)
            .transform(
                ThumbnailTransform(rotate)
            )
            .apply(options)
            .submit()
            .get()
        return bitmap
    }
}
