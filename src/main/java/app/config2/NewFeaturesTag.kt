package app.config2

/**
 * What's-New feature tag item. `isSelect` takes part in equals/hashCode/toString.
 */
data class NewFeaturesTag(
    val icon: Int,
    val tagName: String,
    val feature: String,
    val logName: String,
    var isSelect: Boolean = false
)
