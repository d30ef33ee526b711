package upgradeinfo

/** Whether Play offers a newer version, and its version code. */
class UpgradeDialogInfo(private val available: Boolean, private val versionCode: Int) {
    /** Set when the update sheet shows the "major update" variant. */
    var major = false

    fun isAvailable(): Boolean = available

    fun getVersionCode(): Int = versionCode
}
