package pdfexport.sizedialog

import android.view.View
import pagesetup.CompressionLevel

/** A tap on a size row selects that level and reports its size and badge. */
class ItemSelectListener(
    val adapter: SliderState,
    val level: CompressionLevel,
    val position: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (adapter.selectedSize != level) {
            adapter.selectedSize = level
            adapter.selectedEnumPosition = position
            adapter.selectedBadge = adapter.badgeList[position]
            adapter.notifyDataSetChanged()
        }
        adapter.listener.onSizeSelected(adapter.pageSizes[position].second, adapter.badgeList[position])
    }
}
