package app.text

/**
 * String helpers shared by Kotlin and Java callers: null-tolerant checks, and the append-then-
 * toString steps used by toString()/tag builders.
 */
object StringUtils {

    /** False for a null [text]; otherwise whether [text] contains [other]. */
    @JvmStatic
    fun contains(text: CharSequence?, other: CharSequence, ignoreCase: Boolean): Boolean =
        text != null && text.contains(other, ignoreCase)

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /** Appends [value] to [builder] and returns the whole text. */
    @JvmStatic
    fun join(value: Any?, builder: StringBuilder): String = builder.append(value).toString()

    @JvmStatic
    fun appendTo(value: Any?, builder: StringBuilder): String = builder.append(value).toString()

    @JvmStatic
    fun appendValue(value: Any?, builder: StringBuilder): String = builder.append(value).toString()

    @JvmStatic
    fun concat(value: Any?, builder: StringBuilder): String = builder.append(value).toString()

    /** Appends [value] then [suffix] to [builder] and returns the whole text. */
    @JvmStatic
    fun concat(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()

    @JvmStatic
    fun appendAll(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()

    /** Appends [value] and the closing [close] char to [builder] and returns the whole text. */
    @JvmStatic
    fun appendClosed(close: Char, value: Any?, builder: StringBuilder): String =
        builder.append(value).append(close).toString()
}
