package app.sync7

/**
 * Kind of a folder child reference; subfolders order before documents.
 */
enum class LocalFolderChildType {
    SUBFOLDER,
    DOCUMENT,
}
