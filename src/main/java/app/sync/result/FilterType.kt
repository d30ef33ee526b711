package app.sync.result

/** Which kind of local item a pulled delete or download acted on. */
enum class FilterType {
    DOCUMENT,
    FOLDER,
}
