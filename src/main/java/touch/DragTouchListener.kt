/*
 * On touch down the listener records the raw position, marks only the touched view selected among
 * its siblings and raises it. Each move shifts the view's translation by the change since the last
 * event. Release clicks only when no move changed the position.
 */
package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Moves the touched view with the finger; a tap without movement counts as a click. */
class DragTouchListener : View.OnTouchListener {
    /**
     * These are raw screen coordinates, so the deltas stay correct while the view moves under the
     * finger.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                moved = false
                (view.parent as? android.view.ViewGroup)?.let { parent ->
                    for (i in 0 until parent.childCount) parent.getChildAt(i).isSelected = parent.getChildAt(i) == view
                }
                view.bringToFront()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY
                if (dx != 0f || dy != 0f) moved = true
                view.translationX += dx
                view.translationY += dy
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP -> if (!moved) view.performClick()
        }
        // Consuming every event keeps later move and up events coming here.
        return true
    }
}
