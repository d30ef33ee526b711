package splash

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Set on the guide pager's inner RecyclerView: it takes every touch, so the pages cannot be swiped
 * and move on only through their continue buttons.
 */
class GuideTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
