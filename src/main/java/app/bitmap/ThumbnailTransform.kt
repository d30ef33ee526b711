package app.bitmap

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Keys Glide's cache by the page's edit time, so an edited page is decoded again instead of being
 * served from the cache; the pixels pass through unchanged.
 */
class ThumbnailTransform(private val editTime: Long) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        toTransform

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID)
        messageDigest.update(ByteBuffer.allocate(8).putLong(editTime).array())
    }

    override fun equals(other: Any?): Boolean = other is ThumbnailTransform && other.editTime == editTime

    override fun hashCode(): Int = ID_STRING.hashCode() * 31 + editTime.hashCode()

    private companion object {
        const val ID_STRING = "app.bitmap.ThumbnailTransform"
        val ID = ID_STRING.toByteArray(Charsets.UTF_8)
    }
}
