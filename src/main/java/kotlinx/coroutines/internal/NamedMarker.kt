/*
 * Holds a label; toString starts with '<' and delegates the rest to StringUtils.appendClosed.
 */
package kotlinx.coroutines.internal

import app.text.StringUtils

class NamedMarker(@JvmField val text: String) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("<")
        return StringUtils.appendClosed('>', text, sb)
    }
}
