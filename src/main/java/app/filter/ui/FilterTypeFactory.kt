package app.filter.ui

import filtertype.FilterType2

internal object FilterTypeFactory {
    /**
     * Builds the list of available filter types for the given operation key.
     *
     * @param operatorKey "I" and "A" remove some entries; any other key keeps all
     * @return Filtered list of FilterType2 values
     */
    fun createFilterTypes(operatorKey: String): ArrayList<FilterType2> {
        // Fourteen types in this order. Removals keep the relative order of the rest.
        val types = arrayListOf<FilterType2>()
        types.add(FilterType2.RAW)
        types.add(FilterType2.SUPER_AUTO)
        types.add(FilterType2.SUPER_AI)
        types.add(FilterType2.SUPER_DOCS)
        types.add(FilterType2.REMOVE_SHADOW)
        types.add(FilterType2.SUPER_IMAGE)
        types.add(FilterType2.SUPER_IMAGE_2)
        types.add(FilterType2.CUSTOM2)
        types.add(FilterType2.CONTRAST)
        types.add(FilterType2.BLEND_ALPHA)
        types.add(FilterType2.CUSTOM_BW1)
        types.add(FilterType2.CUSTOM_BW2)
        types.add(FilterType2.GRAYSCALE)
        types.add(FilterType2.REVERSE_COLOR)

        val operation = operatorKey
        // "I" removes four types and leaves ten. "A" only drops SUPER_AI and leaves thirteen.
        val isImageOp: Boolean = operation == "I"
        if (isImageOp) {
            types.remove(FilterType2.SUPER_AUTO)
            types.remove(FilterType2.REMOVE_SHADOW)
            types.remove(FilterType2.SUPER_IMAGE_2)
            types.remove(FilterType2.SUPER_AI)
        }
        if (operation == "A") {
            types.remove(FilterType2.SUPER_AI)
        }
        return types
    }
}
