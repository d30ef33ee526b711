/*
 * Reads attributes for a vector drawable from an XmlResourceParser and gathers the
 * configuration-change bits of every TypedArray it handles. obtainAttributes2 gets the array,
 * using the theme when one is given. The getters return the stored value when the parser has the
 * named attribute, or the default otherwise. Each step ORs the array's changingConfigurations into
 * config, so config covers every configuration the parsed values depend on.
 */
package app.xml

import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils

internal class AndroidVectorParser(val xmlParser: XmlResourceParser) {

    /**
     * Only grows: bits are ORed in and never cleared. For example, 0x1 and then 0x4 leave 0x5.
     */
    private var config: Int = 0

    /**
     * The index is read only when TypedArrayUtils.hasAttribute(xmlParser, name) is true, otherwise
     * defaultValue is used; either way the array's changing configurations are merged into config.
     */
    fun getFloatAttr(
        a: TypedArray,
        name: String,
        index: Int,
        defaultValue: Float,
    ): Float =
        if (TypedArrayUtils.hasAttribute(xmlParser, name)) {
            a.getFloat(index, defaultValue)
        } else {
            defaultValue
        }.also {
            addConfigChanges(a.changingConfigurations)
        }

    /**
     * Follows the same rule as getFloatAttr, for int values. Bits are merged even when the default
     * is returned.
     */
    fun getIntAttr(a: TypedArray, name: String, index: Int, defaultValue: Int): Int =
        if (TypedArrayUtils.hasAttribute(xmlParser, name)) {
            a.getInt(index, defaultValue)
        } else {
            defaultValue
        }.also {
            addConfigChanges(a.changingConfigurations)
        }

    fun obtainAttributes2(
        res: Resources,
        theme: Resources.Theme?,
        set: AttributeSet,
        attrs: IntArray,
    ): TypedArray {
        // Without a theme, the resources' own attribute lookup is used.
        val a = theme?.obtainStyledAttributes(set, attrs, 0, 0) ?: res.obtainAttributes(set, attrs)
        // Bits are also recorded when the array is obtained, so config is updated even if no
        // getter is called afterwards.
        addConfigChanges(a.changingConfigurations)
        return a
    }

    private fun addConfigChanges(typedArrayChangeBits: Int) {
        // Repeating a bit changes nothing: 0x5 or 0x4 is still 0x5.
        config = config or typedArrayChangeBits
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AndroidVectorParser) return false

        // config changes as arrays are read. Two parsers over the same XmlResourceParser are equal
        // only once their combined bits match, and hashCode changes as bits are added.
        return this.xmlParser == other.xmlParser &&
                this.config == other.config
    }

    override fun hashCode(): Int {
        var result = xmlParser.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String =
        "AndroidVectorParser(xmlParser=$xmlParser, config=$config)"

}
