/*
 * Runs a deferred hover step for a ViewGroup target; the non-zero branch delivers a stored
 * hover-exit event.
 */
package app.ui.callbacks

import android.view.ViewGroup
import com.google.android.exoplayer2.ui.d_2
import ui.render.Disposable

class HoverExitRunnable(val target: ViewGroup, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as d_2).n()
            }
            else -> {
                val host = target as Disposable
                // hoverPending is cleared first. A missing event, or any action other than 10
                // (MotionEvent.ACTION_HOVER_EXIT), throws IllegalStateException.
                host.hoverPending = false
                val event = checkNotNull(host.hoverEvent)
                if (event.actionMasked == 10) {
                    host.handleHoverExit(event)
                } else {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
            }
        }
    }
}
