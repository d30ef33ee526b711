/*
 * Handles the end of a reveal animation on a FilterPicAdapter holder. A cancel only sets a flag;
 * on end the reveal is finished, and the resolved bitmap is shown at index 0 unless cancelled.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.ScanImageView

class HideAnimationListener(
    private val holder: FilterPicAdapter.FilterViewHolder,
    private val adapter: FilterPicAdapter,
    private val pos: String,
    private val displayBitmap: Bitmap,
) : AnimatorListenerAdapter() {

    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        holder.paperLayout.finishReveal()
        //动画结束显示新的
        if (!cancelled) adapter.showBitmap(holder, 0, adapter.resolveBitmap(pos, displayBitmap))
        // Android calls onAnimationEnd after onAnimationCancel too, so this cleanup of the scan
        // image, animator and result bitmap runs either way.
        holder.scanImage.apply {
            visibility = View.INVISIBLE
            reset()
        }
        holder.revealAnimator = null
        holder.resultBitmap = null
    }
}
