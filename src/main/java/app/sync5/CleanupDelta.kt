/*
 * Value type carrying a single list of orphan blob file ids.
 */
package app.sync5

data class CleanupDelta(
	val orphanBlobFileIds: List<String>,
)
