/*
 * Mutable blob entry; owner id set keeps insertion order through linkedSetOf.
 */
package app.sync10

import app.sync.manifest.Blob

data class MutableRemoteBlobCandidate(
  var blob: Blob,
  val referencedOwnerDocUuids: MutableSet<String> = linkedSetOf(),
  var ownerHintDocUuid: String? = null,
)
