/*
 * Corner size given as one fixed value, with equality checked through d_2.a and hashing by the
 * float's own hash.
 */
package ui.corner

import J0.b_2
import J0.d_2

/**
 * Fixed corner size in dp, converted with the given density.
 *
 */
class FixedCornerSize(val size: Float) : CornerSize {

    /**
     * shapeSize is ignored, so every shape gets the same result.
     */
    override fun computeSize(shapeSize: Long, density: b_2): Float = density.O(size)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedCornerSize) return false
        if (!d_2.a(this.size, other.size)) return false

        return true
    }

    override fun hashCode(): Int { return size.hashCode() }

    override fun toString(): String = "CornerSize(size = $size.dp)"
}
