package upgrade.model

/**
 * One update sheet as published for a version: its variant ("A" new version, other major update),
 * the version name and the texts to show.
 */
class SheetConfig(
    val abGroup: String = "A",
    val versionName: String = "",
    val versionCode: Int = 0,
    val content: Content? = null,
    val extra: Extra? = null
) {
    class Content(val buttonText: String? = null, val items: List<Item>? = null)

    class Item(val text: String = "", val order: Int = 0)

    class Extra(val priority: Priority? = null)

    class Priority(val itemsByLanguage: Map<String, Any>? = null)
}
