package app.upgrade

/**
 * What an update sheet reports about itself for analytics: its variant ("A" new version, other
 * major update), language, how it was triggered (1 automatically) and the offered version.
 */
interface UpdateConfig {
    val label: String
    val currentProgress: Int
    val pageLimit: Int
    val formattedCount: String
    val abGroup: String
    val language: String
    val triggerType: Int
    val versionCode: Int
}
