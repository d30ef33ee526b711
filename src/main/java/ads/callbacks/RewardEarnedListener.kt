/*
 * Passes the rewarded ad's reward callback to the wrapper's event listener. On dialog completion
 * it calls the action listener, which context must implement.
 */
package ads.callbacks

import android.content.Context
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import logging.Log2
import ui.ActionDialog
import ui.DialogHelper
import ads.ui.RequestInfo

class RewardEarnedListener(
    val context: Any,
    val adWrapper: Any
) : OnUserEarnedRewardListener, DialogHelper.DismissListener {

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val log = Log2.getInstance()
        val wrapper = adWrapper as RewardedVideoAd2
        log.d(wrapper.tag + ":onRewarded")
        // Here context must be an android Context. onComplete instead casts it to
        // ActionDialog.ActionListener.
        wrapper.listener.onRewarded(context as Context)
    }

    override fun onComplete() {
        (adWrapper as RequestInfo).name
        (context as ActionDialog.ActionListener).onAction()
    }
}
