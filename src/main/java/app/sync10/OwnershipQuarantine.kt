/*
 * Bundles a sync delta with page, document and folder UUID sets and a count of deferred remote
 * deletes.
 */
package app.sync10

import app.sync5.SyncDelta

data class OwnershipQuarantine(
    val delta: SyncDelta,
    val pageUuids: Set<String>,
    val pushDocUuids: Set<String>,
    val pullDocUuids: Set<String>,
    val pushFolderUuids: Set<String>,
    val deferredRemoteDeleteCount: Int,
)
