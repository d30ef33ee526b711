package app.sync10

/** Outcome of a sync run: everything resolved, nothing done, or some of both. */
enum class ResultStatus {
    Success,
    Partial,
    Failed
}
