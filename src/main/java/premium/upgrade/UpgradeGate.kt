/*
 * Connects the upgrade helper to the AdController hooks and starts the purchase check whose result
 * UpgradeCheckCallback handles. createGateState and checkUpgrade are final, so subclasses keep
 * this helper type and this flow. The companion's shouldShowUpgrade uses the stored UserPrefs
 * counters to decide whether the upgrade prompt may be shown.
 */
package premium.upgrade

import androidx.activity.ComponentActivity
import device.info.Prefs
import upgrade.AdController
import upgrade.UpgradeHelper
import upgrade.UserPrefs

open class UpgradeGate : AdController() {
    final override fun createGateState(): UpgradeHelper = UpgradeHelper()
    final override fun checkUpgrade(activity: ComponentActivity) {

        val configManager = ConfigManager.getInstance()
        configManager.ensureInitialized()
        val remoteAdsEnabled: Boolean = configManager.remoteConfig.upgradeConfig.upgradeOpenSetting.first

        // The result comes back through UpgradeCheckCallback, which gets this gate and the same
        // activity.
        getUpgradeHelper().checkPurchase(activity, UpgradeCheckCallback(this, activity))
    }
    companion object{
        @JvmStatic
        fun shouldShowUpgrade(activity: ComponentActivity): Boolean {
            // Requires fewer than 4 shows; at 4 or more the result is false.
            if (UserPrefs.getInstance(activity).getShowTimes() < 4) {
                // While a show is pending, the day check is skipped and the result is true.
                if (!UserPrefs.getInstance(activity).isShowPending()) {
                    val userPrefs = UserPrefs.getInstance(activity)
                    // The stored offset is read lazily and cached on first use.
                    if (userPrefs.lastShownOffset == null) {
                        userPrefs.lastShownOffset = Prefs.getInstance(userPrefs.context)
                            .sharedPreferences.getInt("pi_lmdsooat", -2)
                    }
                    // -2 is used when nothing is stored.
                    val offset = userPrefs.lastShownOffset ?: -2
                    // For example, a day interval of 3 and an offset of -2 give a threshold of 1;
                    // a today value of 1 returns false and 2 returns true.
                    val threshold = UserPrefs.getInstance(activity).getDayInterval() + offset
                    if (UserPrefs.getInstance(activity).getToday() <= threshold) {
                        return false
                    }
                }
                return true
            }
            return false
        }
    }
}
