package app.sync7

/**
 * One child reference: its LocalFolderChildType plus the child's uuid.
 */
data class LocalFolderChild(
    val type: LocalFolderChildType,
    val uuid: String
)
