/*
 * Loads the sheet config for the version code on the IO dispatcher, then back on the caller's
 * context builds the upgrade dialog through ConfigManager's configured factory and shows it. When
 * no config is returned, nothing is shown.
 */
package upgrade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import premium.upgrade.ConfigManager
import restore.RestoreRecord

suspend fun SettingActivity.loadUpdateInfoAndShowDialog(
    versionCode: Int,
    upgradeHelper: UpgradeHelper,
    upgradeCheck: RestoreRecord,
    settingActivity: SettingActivity.Callback
) {

    val sheetConfig = withContext(Dispatchers.IO) {
        loadSheetConfig(versionCode.toString())
    }

    sheetConfig?.let { config ->
        val configManager = ConfigManager.getInstance()
        // Called before reading config.factory, as every other ConfigManager use here also does.
        configManager.ensureInitialized()
        configManager.config.factory.createDialog(
            this,
            upgradeHelper,
            config,
            2,
            upgradeCheck,
            settingActivity
        ).show()
    }
}
