/*
 * Orders folders by the ancestor count FolderPathResolver.countAncestors returns for each uuid,
 * fewer first; each count starts from its own new HashSet.
 */
package app.sync7

import app.sync.manifest.Folder
import java.util.Comparator
import java.util.HashSet

class ByFolderDepthComparator(
  val folders: FolderPathResolver,
) : Comparator<Folder> {

  override fun compare(
    p1: Folder,
    p2: Folder,
  ) = compareValues(
    FolderPathResolver.countAncestors(
      HashSet(),
      folders,
      p1.uuid),
    FolderPathResolver.countAncestors(
      HashSet(),
      folders,
      p2.uuid))

}
