package document

/** Order of the pages of a document (AppSettings firstOnTopType, stored by name). */
enum class SortOrder {
    FIRST_ON_TOP,
    LAST_ON_TOP
}
