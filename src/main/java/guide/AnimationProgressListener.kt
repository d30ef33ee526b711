/*
 * Turns the guide's progress value into a growing selection of grid cells kept in a shared list,
 * handing that list to the adapter and redrawing whenever a cell is added.
 */
package guide

import android.animation.ValueAnimator

class AnimationProgressListener(
    val threshold: Long,
    val count: Int,
    val selectedItems: ArrayList<Int>,
    val step: Long,
    val dialog: GestureGuideDialog
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        try {
            val progress = animation.animatedValue as Int
            val progressMs = progress.toLong()

            // Phone values: step 400, threshold 1560, count 3; cell 1 joins past 400, cell 2 past
            // 800, and past 1560 all cells 0 to 5 are selected.
            if (progressMs in 0..threshold) {
                for (i in 0 until count) {
                    if (!selectedItems.contains(i) && step * i < progressMs) {
                        selectedItems.add(i)
                        dialog.adapter.selectedPositions = selectedItems
                        dialog.adapter.notifyItemRangeChanged(0, dialog.adapter.itemCount)
                    }
                }
            } else {
                for (i in 0 until count * 2) {
                    if (!selectedItems.contains(i)) {
                        selectedItems.add(i)
                        dialog.adapter.selectedPositions = selectedItems
                        dialog.adapter.notifyItemRangeChanged(0, dialog.adapter.itemCount)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
