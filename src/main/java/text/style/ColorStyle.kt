package text.style

import c0.I_2

/**
 * [TextDrawStyle] holding a specified color [value].
 *
 * Use [TextDrawStyle.Unspecified] instead when no color is set.
 *
 * @param value specified color value for this class.
 * @throws IllegalArgumentException if the [value] is unspecified.
 */
data class ColorStyle(override val value: Long) : TextDrawStyle {
    init {
        // Construction fails for the unspecified sentinel, so every ColorStyle carries a real
        // color.
        require(value != I_2.i) {
            "ColorStyle value must be specified, use TextDrawStyle.Unspecified instead."
        }
    }

    /**
     * Colors are compared through I_2.b, not raw Long equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorStyle) return false
        return I_2.b(value, other.value)
    }

    override fun toString(): String {
        return "ColorStyle(value=" + I_2.h(value) + ")"
    }
}
