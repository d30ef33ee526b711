package text.style

/**
 * A horizontal alignment for text.
 */
data class TextAlign(val value: Int) {

    /**
     * Values 1 to 6 get names; anything else, such as 0 or 7, prints Invalid, since the
     * constructor accepts any Int.
     */
    override fun toString(): String {
        return when (value) {
            1 -> "Left"
            2 -> "Right"
            3 -> "Center"
            4 -> "Justify"
            5 -> "Start"
            6 -> "End"
            else -> "Invalid"
        }
    }
}
