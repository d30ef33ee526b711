package document

/** Direction of the folder/document list sort (AppSettings sortOrder). */
enum class SortOrder2 {
    ASCENDING,
    DESCENDING
}
