package app.setting.sync

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** While the sync animation plays, the static sync icon under it is hidden. */
class SyncAnimatorListener(private val owner: SettingFragment) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        owner.ivSync.visibility = View.INVISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        owner.ivSync.visibility = View.VISIBLE
    }
}
