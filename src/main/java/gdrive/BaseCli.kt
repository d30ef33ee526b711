package gdrive

/** Base of the Drive query builders: escapes a value for a Drive search clause ('...' in parents). */
open class BaseCli {
    /** Drive query strings quote values in single quotes; backslashes and quotes inside are escaped. */
    fun escapeQuery(value: String): String = value.replace("\\", "\\\\").replace("'", "\\'")
}
