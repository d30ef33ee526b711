package ui.corner

/**
 * The default shape: 50 percent corners on all four sides.
 */
@get:JvmName("getDefaultCornerSize")
val DefaultCornerSize = PercentCornerSize(50f).let { RoundedCornerShape(it, it, it, it) }

/**
 * Shape with the same fixed corner size on all four corners.
 */
fun allCorners(size: Float): RoundedCornerShape {
    // One immutable instance is shared by all four corners.
    val cornerSize = FixedCornerSize(size)
    return RoundedCornerShape(cornerSize, cornerSize, cornerSize, cornerSize)
}
