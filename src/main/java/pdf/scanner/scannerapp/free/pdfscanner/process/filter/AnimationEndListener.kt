/*
 * Hands the end of a reveal animation to the adapter's completeReveal, passing along the values
 * captured when the listener was built.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlin.jvm.internal.A_2

class AnimationEndListener(
    private val position: Int,
    private val requestId: Long,
    private val cacheKey: String,
    private val resultRef: A_2,
    private val bitmapRef: A_2,
    private val category: FilterPicAdapter.FilterViewHolder,
    private val adapter: FilterPicAdapter
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // An Animator also calls onAnimationEnd after a cancel, so completeReveal runs whether the
        // animation finishes or is cancelled.
        adapter.completeReveal(position, requestId, cacheKey, resultRef, bitmapRef, category)
    }
}
