/*
 * Predicate that is true for any string containing a non-whitespace character.
 */
package app.data

private class IsNotBlankFunction : (String) -> Boolean {
    override fun invoke(value: String): Boolean = !value.isBlank()

    companion object {
        val IS_NOT_BLANK = IsNotBlankFunction()
    }
}
