package app.sync7

import app.sync.manifest.RemotePage
import java.util.Comparator

class ByDateThenNameComparator(
  val primaryComparator: ByDateComparator,
) : Comparator<RemotePage> {

  override fun compare(
    p1: RemotePage,
    p2: RemotePage,
  ): Int {
    val primary = primaryComparator.compare(p1, p2)
    // Equal pageOrder values are broken by uuid, so distinct pages get a stable order.
    return if (primary != 0) primary else compareValues(
      p1.uuid,
      p2.uuid)
  }

}
