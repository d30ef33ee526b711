package upgrade

import android.util.Pair
import premium.upgrade.ConfigManager

/**
 * The update switches of the app (from PDFApplication's sheet factory): whether the home screen
 * may show the update sheet, and whether the update is mandatory.
 */
class UpgradeConfigManager private constructor() {

    class Settings(val upgradeOpenSetting: Pair<Boolean, Boolean>)

    class UpgradeConfig(val settings: Settings)

    lateinit var upgradeConfig: UpgradeConfig
        private set

    /** Reads the switches again from the factory set up at start. */
    fun ensureLoaded() {
        val manager = ConfigManager.getInstance()
        manager.ensureInitialized()
        upgradeConfig = UpgradeConfig(Settings(manager.config.factory.getUpdateSwitches()))
    }

    companion object {
        private val instance = UpgradeConfigManager()

        @JvmStatic
        fun getInstance(): UpgradeConfigManager = instance
    }
}
