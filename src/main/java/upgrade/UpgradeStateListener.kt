/*
 * Listens for state changes and removes itself from the helper's update manager once a status of
 * 4, 5 or 6 arrives; other statuses are ignored. A null updateManager skips removal, and any error
 * thrown during removal is printed and swallowed.
 */
package upgrade

import state.StateEvent
import state.StateListener

class UpgradeStateListener(val upgradeHelper: UpgradeHelper) : StateListener {
    override fun onStateChanged(state: StateEvent) {
        // 状态为 5、6、4 时注销本监听
        if (state.status == 5 ||
            state.status == 6 ||
            state.status == 4
        ) {
            try {
                upgradeHelper.updateManager?.unregisterListener(this@UpgradeStateListener)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
