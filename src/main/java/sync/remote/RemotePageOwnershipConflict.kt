/*
 * Pairs a page UUID with a list of owner document UUIDs as plain value data.
 */
package sync.remote

/**
 * Generated equality compares both fields, and list order counts.
 */
data class RemotePageOwnershipConflict(
    val pageUuid: String,
    val ownerDocUuids: List<String>,
)
