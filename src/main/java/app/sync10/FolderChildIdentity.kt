/*
 * Identifies a folder child by its child type and uuid.
 */
package app.sync10

import app.sync7.LocalFolderChildType

data class FolderChildIdentity(
    val type: LocalFolderChildType,
    val uuid: String,
)
