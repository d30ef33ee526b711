package app.sync11

/** The lane a sync result or failure is reported under. */
enum class ResultKind {
    Backup,
    Restore
}
