package pagesetup

/** PDF file size picked in the size dialog: original quality, medium or small. */
enum class CompressionLevel {
    ORIGINAL,
    MEDIUM,
    SMALL
}
