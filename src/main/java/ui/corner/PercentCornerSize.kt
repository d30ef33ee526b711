/*
 * Corner size taken as a share of a value derived from the packed shape size, with the percent
 * validated on construction.
 */
package ui.corner

import J0.b_2
import b0.i_2

/**
 * Percentage of the smallest side length.
 *
 */
class PercentCornerSize(val percent: Float) : CornerSize {

    init {
        // Bounds are inclusive: 0 and 100 pass, 100.5 throws IllegalArgumentException.
        require(!(percent < 0f || percent > 100f)) {
            "The percent should be in the range of [0, 100]"
        }
    }

    /**
     * Example: percent 25 with i_2.c giving 200 yields 0.25 * 200 = 50; density is unused.
     */
    override fun computeSize(shapeSize: Long, density: b_2): Float =
        percent / 100f * i_2.c(shapeSize)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PercentCornerSize) return false
        // String forms are compared, so 0.0 and -0.0 count as different.
        if (this.percent.toString() != other.percent.toString()) return false

        return true
    }

    override fun hashCode(): Int { return percent.hashCode() }

    override fun toString(): String = "CornerSize(size = $percent%)"
}
