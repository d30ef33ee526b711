package app.util4

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the height the soft keyboard takes over [root] in [state].index (0 while it is closed).
 */
class AdViewBinder(private val root: View, private val state: ActionState) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val covered = root.rootView.height - frame.bottom
        state.index = if (covered > root.rootView.height / 4) covered else 0
    }
}
