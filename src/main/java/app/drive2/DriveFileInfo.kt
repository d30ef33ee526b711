/*
 * Holds metadata for one Drive file, with optional times and version stored as nullable
 * millisecond or Long values. The companion helper and the shorter constructor build instances
 * from partial data without changing an existing one.
 */
package app.drive2

data class DriveFileInfo(
    val id: String,
    val name: String,
    val mimeType: String,
    val md5sum: String,
    val sizeBytes: Long,
    val trashed: Boolean,
    val parentIds: List<String>,
    val modifiedTimeMillis: Long?,
    val appProperties: Map<String, String>,
    val thumbnailLink: String,
    val version: Long?,
    val createdTimeMillis: Long?
) {
    companion object {
        /**
         * Returns a copy in which only parentIds is replaced; the given info is not modified.
         */
        fun withParentIds(
            info: DriveFileInfo,
            parentIds: List<String>
        ): DriveFileInfo = info.copy(parentIds = parentIds)
    }

    /**
     * Fills in the fields it is not given: empty strings for mimeType and thumbnailLink, false for
     * trashed, an empty parent list, and null for the times and the version.
     */
    constructor(
        id: String,
        name: String,
        md5sum: String,
        sizeBytes: Long,
        appProperties: Map<String, String>
    ) : this(
        id = id,
        name = name,
        mimeType = "",
        md5sum = md5sum,
        sizeBytes = sizeBytes,
        trashed = false,
        parentIds = listOf(),
        modifiedTimeMillis = null,
        appProperties = appProperties,
        thumbnailLink = "",
        version = null,
        createdTimeMillis = null
    )
}
