/*
 * This listener hides the fragment's sync icon and removes it from layout as soon as the animation
 * it listens to starts. The end, cancel and repeat callbacks do nothing.
 */
package app.setting.sync

import android.animation.Animator
import android.view.View

class HideSyncIconListener(
    private val fragment: SettingFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        fragment.ivSync.visibility = View.GONE
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
