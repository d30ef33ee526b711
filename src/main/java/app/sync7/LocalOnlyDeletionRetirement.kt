/*
 * Describes which local-only deletions to retire. Every field has an empty default, so
 * LocalOnlyDeletionRetirement() carries nothing.
 */
package app.sync7

data class LocalOnlyDeletionRetirement(
    val remoteNamespaceReset: Boolean = false,
    val confirmedRemoteDeletedFolders: Set<String> = emptySet(),
    val confirmedRemoteDeletedDocs: Set<String> = emptySet(),
    val redundantPages: Set<String> = emptySet(),
    val retireRemoteMissingBefore: Long? = null,
    val remoteFolderUuids: Set<String> = emptySet(),
    val remoteDocUuids: Set<String> = emptySet(),
    val remotePageUuids: Set<String> = emptySet()
)
