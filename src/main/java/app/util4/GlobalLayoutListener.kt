package app.util4

import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the visible height of the content: when it changes after the first pass, the keyboard
 * counts as shown while it covers more than a quarter of the window.
 */
internal class GlobalLayoutListener(private val watcher: ContentLayoutWatcher) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val frame = Rect()
        watcher.contentView.getWindowVisibleDisplayFrame(frame)
        val visibleHeight = frame.height()
        if (visibleHeight == watcher.counter) return
        val fullHeight = watcher.contentView.rootView.height
        if (watcher.counter != 0) {
            watcher.listener?.onKeyboardVisibleChanged(fullHeight - visibleHeight > fullHeight / 4)
        }
        watcher.counter = visibleHeight
    }
}
