/*
 * Holds separate integer counts of folders, docs and pages.
 */
package app.sync10

data class SyncItemCount(
    val folders: Int,
    val docs: Int,
    val pages: Int,
)
