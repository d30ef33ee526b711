package app.sync

/**
 * How a run reads the remote side and how its snapshot stands: a [Full] or [Incremental] read,
 * and a snapshot that is already [Committed] or whose commit is [Deferred].
 */
enum class CommitMode {
    Full,
    Incremental,
    Committed,
    Deferred
}
