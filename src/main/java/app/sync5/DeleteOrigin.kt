package app.sync5

/** Why a remote delete was planned: the user deleted the item here, or Drive already trashed it. */
enum class DeleteOrigin {
    LocalDeleteIntent,
    CloudDeleteConvergence,
}
