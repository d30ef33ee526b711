package app.sync7

/**
 * One child reference: a FileDataRepo type value plus the child's uuid.
 */
data class LocalFolderChild(
    val type: LocalFolderChildType,
    val uuid: String
)
