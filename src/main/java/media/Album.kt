package media

/** An album of the picker: its name, the path of its cover photo and how many photos it holds. */
data class Album(
    val name: String,
    val coverPath: String,
    var count: Int
)
