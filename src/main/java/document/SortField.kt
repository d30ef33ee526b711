package document

/** Field the folder/document list is sorted by (AppSettings sortBy: 0 modified, 1 created, 2 name). */
enum class SortField {
    MODIFIED_DATE,
    CREATION_DATE,
    FILE_NAME
}
