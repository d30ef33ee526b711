/*
 * A Runnable that sets the fragment's app bar scroll flags from list scrollability and selection
 * mode, then scrolls to the first item when asked and the adapter has items.
 */
package app.melbeno.sync

class ScrollToTopTask(@JvmField val fragment: HomeFragment, @JvmField val scrollToTop: Boolean) :
    Runnable {
    override fun run() {
        fragment.setAppBarScrollFlags(fragment.isListScrollable(fragment.listRCV) && !fragment.isSelectionMode)
        if (scrollToTop && fragment.adapter.items.size > 0) {
            fragment.listRCV.scrollToPosition(0)
        }
    }
}
