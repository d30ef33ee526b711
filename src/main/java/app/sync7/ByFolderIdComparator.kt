/*
 * Orders documents by the natural order of the paths resolveDocPath returns for their uuids.
 */
package app.sync7

import app.sync.manifest.Document
import java.util.Comparator

class ByFolderIdComparator(
  val folders: FolderPathResolver,
) : Comparator<Document> {

  override fun compare(
    p1: Document,
    p2: Document,
  ) = compareValues(
    folders.resolveDocPath(p1.uuid),
    folders.resolveDocPath(p2.uuid))

}
