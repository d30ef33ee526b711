package app.sync

/** Who asked for a run: the app on its own, or the user. */
enum class RestoreTrigger {
    Automatic,
    User
}
