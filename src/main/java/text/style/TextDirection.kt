package text.style

/**
 * A horizontal text layout direction in a paragraph.
 *
 * @property value TextDirection value as integer.
 */
data class TextDirection(val value: Int) {

    /**
     * Values outside 1..5 print as "Invalid"; any Int is accepted at construction.
     */
    override fun toString(): String {
        return when (value) {
            1 -> "Ltr"
            2 -> "Rtl"
            3 -> "Content"
            4 -> "ContentOrLtr"
            5 -> "ContentOrRtl"
            else -> "Invalid"
        }
    }
}
