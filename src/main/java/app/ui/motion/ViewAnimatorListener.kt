/*
 * Pushes each animated value into a view. Type 0 reads a Float, sets it as a RestoreSwitchView's
 * progress and redraws the view; any other type reads an Int and sets it as an
 * ElasticRefreshLayout's drag offset. The animator's value type and the target's class must match
 * the branch, or the cast throws.
 */
package app.ui.motion

import android.animation.ValueAnimator
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.drive.restore.ElasticRefreshLayout
import pdf.scanner.scannerapp.free.pdfscanner.view.RestoreSwitchView

class ViewAnimatorListener(val target: View, val type: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {

        when (type) {

            0 -> {
                val i = animation.animatedValue as Float
                val support = target as RestoreSwitchView
                support.progress = i
                support.invalidate()
            }

            else -> {
                val i = animation.animatedValue as Int
                val support = target as ElasticRefreshLayout
                support.setDragOffset(i)
            }
        }
    }
}
