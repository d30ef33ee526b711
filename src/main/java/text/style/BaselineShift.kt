package text.style

/**
 * Baseline shift of text, given as a multiplier.
 */
data class BaselineShift(
    val multiplier: Float
)
