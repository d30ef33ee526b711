package strings

/** Joins a text with the markup that surrounds it (HelpPopup's underlined link). */
object ErrorReporter {
    @JvmStatic
    fun wrap(prefix: String, text: String, suffix: String): String = prefix + text + suffix
}
