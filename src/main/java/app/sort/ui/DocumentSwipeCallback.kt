package app.sort.ui

import androidx.recyclerview.widget.ItemTouchHelper

/** Drag up and down in the document list; the drag starts from the row's handle (startDrag). */
class DocumentSwipeCallback(listener: SortMoveListener) :
    FileSwipeCallback(listener, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
