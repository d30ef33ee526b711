package upgrade

import android.app.Activity
import androidx.activity.ComponentActivity
import upgradecore.UpdateRequest

/**
 * Drives one update check: it owns the [UpgradeHelper] it creates and starts the update when the
 * sheet's button is pressed.
 */
abstract class AdController {
    private var helper: UpgradeHelper? = null

    abstract fun createGateState(): UpgradeHelper

    abstract fun checkUpgrade(activity: ComponentActivity)

    fun getUpgradeHelper(): UpgradeHelper = helper ?: createGateState().also { helper = it }

    /** The sheet's update button: starts installing the offered version. */
    fun startCheck(activity: Activity, info: UpgradeHelper?) {
        val target = info ?: getUpgradeHelper()
        target.onStartUpdate(activity, UpdateRequest(target.getUpgradeInfo()))
    }
}
