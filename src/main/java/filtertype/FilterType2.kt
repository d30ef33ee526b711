package filtertype

/** The filter groups of the filter strip; the name is what FilterData and the settings store. */
enum class FilterType2 {
    RAW, SUPER_AUTO, SUPER_AI, SUPER_DOCS, REMOVE_SHADOW, SUPER_IMAGE, SUPER_IMAGE_2, CUSTOM2,
    CONTRAST, BLEND_ALPHA, CUSTOM_BW1, CUSTOM_BW2, GRAYSCALE, REVERSE_COLOR;

    object Parser {
        /** An unknown name gives RAW. */
        fun parse(name: String): FilterType2 = values().firstOrNull { it.name == name } ?: RAW
    }

    companion object {
        val parser = Parser

        fun parse(name: String): FilterType2 = Parser.parse(name)
    }
}
