package filtertype

/** The adjustable values of a filter group, in the adjust panel's order. */
enum class FilterType {
    CONTRAST, BRIGHTNESS, SHARPEN
}
