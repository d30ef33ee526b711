package text.style

import c0.I_2

/**
 * Draw style of text, described by a color value.
 */
sealed interface TextDrawStyle {
    /**
     * The color value of this style. [Unspecified] holds the unspecified color value.
     */
    val value: Long

    /**
     * Returns [other] if it is specified, otherwise returns this [TextDrawStyle].
     *
     * @see [takeOrElseLazy]
     */
    fun takeOrElse(other: TextDrawStyle): TextDrawStyle = other.takeOrElseLazy { this }

    /**
     * Returns this [TextDrawStyle] if it is specified, otherwise returns the result of [other].
     *
     * @see [takeOrElse]
     */
    fun takeOrElseLazy(other: () -> TextDrawStyle): TextDrawStyle {
        // ColorStyle.equals is false for any non-ColorStyle, so a ColorStyle is always returned as
        // is and only Unspecified falls through to other().
        return if (this != Unspecified) this else other()
    }

    /**
     * An unspecified [TextDrawStyle].
     */
    object Unspecified : TextDrawStyle {
        /**
         * Uses the same sentinel that ColorStyle rejects, so the two kinds never share a value.
         */
        override val value: Long
            get() = I_2.i
    }
}
