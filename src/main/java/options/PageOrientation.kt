package options

/** Sort orders of a list: by name, or by date ascending or descending. */
enum class PageOrientation {
    NAME_SORT,
    DATE_ASC_SORT,
    DATE_DES_SORT
}
