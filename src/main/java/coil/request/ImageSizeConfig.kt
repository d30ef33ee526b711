/*
 * Groups nullable size, scale, precision and inexact-size settings with value equality; null
 * fields count as 0 in the hash.
 */
package coil.request

import size.Precision
import size.Scale
import size.Size

class ImageSizeConfig(
    val size: Size?,
    val scale: Scale?,
    val precision: Precision?,
    val allowInexact: Boolean?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageSizeConfig) return false

        if (size != other.size) return false
        if (scale != other.scale) return false
        if (precision != other.precision) return false
        if (allowInexact != other.allowInexact) return false

        return true
    }

    override fun hashCode(): Int {
        // The larger multipliers stand for hash slots that are always empty.
        var result = size?.hashCode() ?: 0
        result = 31 * result + (scale?.hashCode() ?: 0)
        // 887503681 is 31 to the sixth and 961 is 31 squared, skipping five and one empty slots.
        result = 887503681 * result + (precision?.hashCode() ?: 0)
        result = 961 * result + (allowInexact?.hashCode() ?: 0)
        // 923521 is 31 to the fourth, covering four trailing empty slots.
        result *= 923521
        return result
    }
}
