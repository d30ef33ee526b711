/*
 * Walks a ViewGroup's children by index, reading childCount on every hasNext so changes during
 * iteration are seen. remove deletes the child last returned by next and steps position back, so
 * the sibling that shifts into that slot comes next; next must be called before remove.
 */
package app.view

import android.view.View
import android.view.ViewGroup

class ViewGroupIterator(
    private val viewGroup: ViewGroup,
) : MutableIterator<View> {
    private var position = 0

    override fun hasNext(): Boolean {
        return position < viewGroup.childCount
    }

    override fun next(): View {
        return viewGroup.getChildAt(position++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        viewGroup.removeViewAt(--position)
    }
}
