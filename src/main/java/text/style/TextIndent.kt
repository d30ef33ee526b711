package text.style

import J0.l_2
import J0.m_2

/**
 * Indentation used for paragraphs (i.e. indentation of first line and indentation of other lines).
 *
 * If an indentation is not desired, resort to [Zero] to specify no indentation.
 */
data class TextIndent(val firstLine: Long, val restLine: Long) {

    /**
     * Both indents must match, each compared through l_2.a rather than raw Long equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false
        if (!l_2.a(firstLine, other.firstLine)) return false
        if (!l_2.a(restLine, other.restLine)) return false
        return true
    }

    override fun toString(): String {
        // Each field is formatted through l_2.d instead of printing its raw Long.
        return "TextIndent(firstLine=" + l_2.d(firstLine) + ", restLine=" + l_2.d(restLine) + ")"
    }

    companion object {
        /**
         * No indentation.
         */
        val Zero = TextIndent(m_2.g(0), m_2.g(0))
    }
}
