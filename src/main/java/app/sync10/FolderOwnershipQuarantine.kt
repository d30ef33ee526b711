/*
 * Pairs a sync delta with child ids and folder and document id sets split into push, pull and
 * failure groups.
 */
package app.sync10

import app.sync5.SyncDelta

internal data class FolderOwnershipQuarantine(
  val delta: SyncDelta,
  val childUuids: Set<String>,
  val pushFolderUuids: Set<String>,
  val pushDocUuids: Set<String>,
  val pullFolderUuids: Set<String>,
  val pullDocUuids: Set<String>,
  val failureFolderUuids: Set<String>,
  val failureDocUuids: Set<String>,
)
