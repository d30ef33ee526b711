/*
 * Bundles a remote blob with the uuids of documents that reference it and an optional owner hint.
 */
package app.sync10

import app.sync.manifest.Blob

data class RemoteBlobCandidate(
    val blob: Blob,
    val referencedOwnerDocUuids: Set<String>,
    val ownerHintDocUuid: String?
)
