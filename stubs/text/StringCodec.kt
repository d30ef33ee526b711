// Stand-in for the maker's string codec library (text.StringCodec, not served and not in the tree).
// The project keeps its hidden strings hidden: this stand-in decodes nothing and hands the text back.
package text

object StringCodec {
    @JvmStatic
    fun decode(text: String, key: String): String = text
}
