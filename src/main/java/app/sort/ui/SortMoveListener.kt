package app.sort.ui

/** Told by a swipe callback while a row is dragged to a new place. */
interface SortMoveListener {
    fun onItemMove(fromPos: Int, toPos: Int)
    fun onDragStarted()
    fun onDragFinished()
}
