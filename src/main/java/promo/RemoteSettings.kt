package promo

import android.app.Activity
import android.content.Context
import remoteconfig.ServerOrderConfig

/**
 * Remote switches of the home screen, read from remote config with the code's own defaults.
 */
class RemoteSettings private constructor() {

    /** "1" shows the privacy dialog on the home screen. */
    val privacyDialogSwitch: String get() = ServerOrderConfig.getRemoteConfigString("is_show_privacy_dialog", "0")

    /** "0" turns the in-app update check off. */
    val upgradeSwitch: String get() = ServerOrderConfig.getRemoteConfigString("is_upgrade_open", "1")

    /** Opens after which the exit feedback prompt shows; "0" turns it off. */
    val exitFeedbackCount: String get() = ServerOrderConfig.getRemoteConfigString("int_exit_feedback_count", "3")

    /** "1" starts a Drive backup when the home screen opens. */
    val driveAutoBackup: String get() = ServerOrderConfig.getRemoteConfigString("is_drive_auto_backup", "0")

    /** Minutes between app-open and interstitial ad reloads. */
    val adRefreshMinutes: String get() = ServerOrderConfig.getRemoteConfigString("int_ad_refresh_minutes", "30")

    fun isOpenAdEnabled(context: Context): Boolean =
        ServerOrderConfig.getRemoteConfigString("is_open_ad", "1") != "0"

    /** Remembers when the home screen was last left, for the next ad refresh. */
    fun onPause(activity: Activity) {
        lastPauseTime = System.currentTimeMillis()
    }

    var lastPauseTime = 0L
        private set

    companion object {
        private val instance = RemoteSettings()

        @JvmStatic
        fun getInstance(): RemoteSettings = instance
    }
}
