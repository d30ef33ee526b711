/*
 * Holds folder and document id sets; EMPTY has neither.
 */
package app.sync10

data class FolderOwnershipScope(
  val folderUuids: Set<String>,
  val docUuids: Set<String>,
) {
  companion object {
    val EMPTY = FolderOwnershipScope(emptySet(), emptySet())
  }
}
