/*
 * Resets the shared selection list at each repeat of the progress animator, so every loop starts
 * with only cell 0 selected; the other animator callbacks do nothing.
 */
package guide

import android.animation.Animator

class RepeatResetListener(
    val itemList: ArrayList<Int>,
    val dialog: GestureGuideDialog
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
        itemList.clear()
        itemList.add(0)
        dialog.adapter.selectedPositions = itemList
        dialog.adapter.notifyItemRangeChanged(0, dialog.adapter.itemCount)
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
