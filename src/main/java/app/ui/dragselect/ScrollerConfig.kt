package app.ui.dragselect

import selection.DragSelectHelper

/**
 * What a drag over the album grid does with the cells it covers. In [ScrollerStyle.Simple] every
 * covered cell is selected and a cell left again is cleared.
 */
class ScrollerConfig : DragSelectScroller.SelectionListener {

    enum class ScrollerStyle { Simple }

    var helper: DragSelectHelper? = null
    var style: ScrollerStyle = ScrollerStyle.Simple

    override fun onDragReset() {
    }

    override fun onSelectionChanged(position: Int) {
        helper?.updateSelection(position, position, true)
    }

    override fun onRangeChanged(start: Int, end: Int, selected: Boolean) {
        helper?.updateSelection(start, end, selected)
    }
}
