package media

/** One image of the device's MediaStore, as listed by ImageLister; path is empty for an empty file. */
data class PhotoItem(
    val id: Long,
    val albumName: String,
    var path: String,
    var selected: Boolean = false
) {
    /** The album (MediaStore bucket) the photo belongs to. */
    val bucketId: String get() = albumName
}
