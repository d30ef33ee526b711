/*
 * Orders remote pages by ascending pageOrder only, so equal values tie.
 */
package app.sync7

import app.sync.manifest.RemotePage
import java.util.Comparator

class ByDateComparator : Comparator<RemotePage> {

  override fun compare(
    p1: RemotePage,
    p2: RemotePage,
  ) = compareValues(p1.pageOrder, p2.pageOrder)

}
