package options

/** The formats a document can be converted or exported to. */
enum class AppConstants {
    TYPE_DOC,
    TYPE_EXCEL,
    TYPE_PPT,
    TYPE_TXT,
    TYPE_CSV,
    TYPE_HTML,
    TYPE_EPUB,
    TYPE_IMG,
    TYPE_COMPRESS
}
