/*
 * Converts a DocumentGroup's width and height into an integer Size by scaling one side and
 * deriving the other from the aspect ratio.
 */
package document

import android.util.Size

object PageSizes {
    // 2.8346457f là số điểm PDF trên mỗi milimét
    fun DocumentGroup.toPageSize(): Size {
        val w: Float
        val h: Float
        // Only a strictly wider group scales its width; equal sides take the height path.
        if (width > height) {
            w = width * 2.8346457f * 3.9411335f
            h = w / aspectRatio()
        } else {
            h = height * 2.8346457f * 3.9411335f
            w = h * aspectRatio()
        }
        return Size(w.toInt(), h.toInt())
    }
    fun DocumentGroup.aspectRatio(): Float = (width * 1.0f) / height
}
