/*
 * Value type for horizontal text scale and skew, defaulting to the identity transform.
 */
package text.style

/**
 * Geometric transformation applied to text: horizontal scale and skew.
 */
data class TextGeometricTransform(val scaleX: Float = 1.0f, val skewX: Float = 0.0f) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        return scaleX == other.scaleX && skewX == other.skewX
    }

    override fun hashCode(): Int {
        // Adding 0f turns -0f into 0f, so the two zeros, which the == in equals treats as equal,
        // also hash equally.
        var result = (scaleX + 0f).hashCode()
        result = 31 * result + (skewX + 0f).hashCode()
        return result
    }

    companion object {
        val Default = TextGeometricTransform(scaleX = 1f, skewX = 0f)
    }
}
