package flags

/** Set once the user pressed "update" on the update sheet in this process. */
object UpgradeFlags {
    @JvmStatic
    var shown = false
}
