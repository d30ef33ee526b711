package app.sync5

import app.sync7.ChildType

/** Composite key for a folder's children map. */
data class FolderChildKey(val type: ChildType, val uuid: String)
