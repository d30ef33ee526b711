package tasks

/** Whether the documents of the old storage folder have been moved into the app's folder. */
object PathState {
    @JvmStatic
    @Volatile
    var migrated = false
}
