/*
 * Carries a failed request with its throwable and an optional drawable, with value equality over
 * all three; a null drawable hashes as 0.
 */
package coil.request

import android.graphics.drawable.Drawable

class ErrorResult(
    val drawable: Drawable?,
    override val request: FileDataRepo,
    val throwable: Throwable
) : ConflictGroup() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorResult) return false

        if (drawable != other.drawable) return false
        if (request != other.request) return false
        // Throwable does not override equals, so only the same throwable instance matches.
        if (throwable != other.throwable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = drawable?.hashCode() ?: 0
        result = 31 * result + request.hashCode()
        result = 31 * result + throwable.hashCode()
        return result
    }
}
