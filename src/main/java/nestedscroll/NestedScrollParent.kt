package nestedscroll

import android.view.View
import androidx.core.view.NestedScrollingParent2

/** A typed nested-scroll parent whose stop callback takes the type first. */
interface NestedScrollParent : NestedScrollingParent2 {
    fun onStopNestedScroll(type: Int, target: View)

    override fun onStopNestedScroll(target: View, type: Int) = onStopNestedScroll(type, target)
}
