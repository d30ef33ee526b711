package app.math

import kotlin.math.roundToInt

object MathUtils {
    /** Rounds half up to the nearest Int (kotlin.math.roundToInt). */
    fun roundToInt(value: Float): Int = value.roundToInt()

    /** Rounds half up to the nearest Long (Math.round). */
    fun round(value: Double): Long = Math.round(value)
}
