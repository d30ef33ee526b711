package upgrade

import android.app.Activity
import android.content.Context
import app.ads2.BaseStatusBarActivity
import app.upgrade.SheetListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import androidx.activity.ComponentActivity
import androidx.core.content.pm.PackageInfoCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import premium.upgrade.ConfigManager
import state.StateEvent
import state.StateListener
import upgradecore.UpdateRequest
import upgradeinfo.UpgradeDialogInfo

/**
 * In-app update through Play: [check] asks Play whether a newer version is offered, the update
 * sheet shows it, and [startUpdate] starts the flexible download. Subclasses hear the steps.
 */
open class UpgradeHelper {

    var appContext: Context? = null

    /** Play's update manager, wrapped so that install states reach [StateListener]s. */
    var updateManager: UpdateManager? = null

    /** What Play offered at the last [check]. */
    var updateInfo: UpdateInfo? = null

    /** Set by the sheet when it shows the "major update" variant. */
    var major = false

    private var upgradeInfo = UpgradeDialogInfo(false, 0)

    class UpdateManager(private val manager: AppUpdateManager) {
        private val listeners = HashMap<StateListener, InstallStateUpdatedListener>()

        fun registerListener(listener: StateListener) {
            val playListener = InstallStateUpdatedListener { listener.onStateChanged(StateEvent(it.installStatus())) }
            listeners[listener] = playListener
            manager.registerListener(playListener)
        }

        fun unregisterListener(listener: StateListener) {
            listeners.remove(listener)?.let { manager.unregisterListener(it) }
        }

        fun startFlexibleUpdate(info: AppUpdateInfo, activity: Activity, requestCode: Int): Boolean =
            manager.startUpdateFlowForResult(
                info,
                if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) AppUpdateType.FLEXIBLE else AppUpdateType.IMMEDIATE,
                activity,
                requestCode
            )

        fun unregisterAll() {
            for (playListener in listeners.values) manager.unregisterListener(playListener)
            listeners.clear()
        }
    }

    /** Play's answer; [matches] tells which sheet variant (0 new version, 1 major update) fits it. */
    class UpdateInfo(val playInfo: AppUpdateInfo, val major: Boolean) {
        fun matches(group: Int): Boolean = if (group == 0) !major else major
    }

    fun getUpgradeInfo(): UpgradeDialogInfo = upgradeInfo

    open fun onUpdateShown(info: UpgradeDialogInfo) {}

    open fun onDialogClosed(activity: Activity, z: Boolean) {}

    open fun onDownloaded() {}

    open fun onStartUpdate(activity: Activity, request: UpdateRequest) {
        startUpdate(activity, request.info)
    }

    /** Asks Play for a newer version; the answer is kept for the next [showUpgradeDialog]. */
    fun check(activity: Activity) {
        appContext = activity.applicationContext
        updateManager?.unregisterAll()
        val manager = AppUpdateManagerFactory.create(activity)
        updateManager = UpdateManager(manager)
        // Until Play answers, and when it offers nothing, the sheet the splash preloaded tells.
        upgradeInfo = sheetOffer(activity)
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                upgradeInfo = UpgradeDialogInfo(true, info.availableVersionCode())
                updateInfo = UpdateInfo(info, !info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
            } else {
                upgradeInfo = sheetOffer(activity)
                updateInfo = null
            }
        }
    }

    /** The preloaded sheet's version when it is newer than the running one, else no update. */
    private fun sheetOffer(context: Context): UpgradeDialogInfo {
        val sheet = preloadedSheet
        val current = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        return if (sheet != null && sheet.versionCode > current) {
            UpgradeDialogInfo(true, sheet.versionCode)
        } else {
            UpgradeDialogInfo(false, 0)
        }
    }

    /** The sheet for this version has not been shown yet. */
    fun shouldShow(activity: Activity): Boolean {
        val prefs = app.language.AppPreferences.getInstance(activity)
        return prefs.prefs.getInt("pi_upd_shown_vc", 0) != upgradeInfo.getVersionCode()
    }

    /**
     * Loads the sheet published for [versionCode] and shows it over [activity]. [onResult] hears
     * false when there is no sheet to show.
     */
    suspend fun showUpgradeDialog(
        activity: BaseStatusBarActivity,
        versionCode: Int,
        onShown: () -> Unit,
        onResult: (Boolean) -> Unit
    ) {
        val config = preloadedSheet?.takeIf { it.versionCode == versionCode }
            ?: withContext(Dispatchers.IO) { loadSheetConfig(versionCode.toString()) }
        if (config == null || activity.isFinishing) {
            onResult(false)
            return
        }
        onShown()
        val helper = this
        val checker = object : AdController() {
            override fun createGateState(): UpgradeHelper = helper
            override fun checkUpgrade(activity: ComponentActivity) = helper.check(activity)
        }
        val listener = object : SheetListener {
            override fun onOpen() {
                app.language.AppPreferences.getInstance(activity).putInt("pi_upd_shown_vc", versionCode, false)
                onUpdateShown(upgradeInfo)
            }

            override fun onClose() {
                onDialogClosed(activity, false)
            }

            override fun onConfirmed() {
                onDialogClosed(activity, true)
            }
        }
        val manager = ConfigManager.getInstance()
        manager.ensureInitialized()
        manager.config.factory.createDialog(activity, this, config, 1, listener, checker).show()
        onResult(true)
    }

    /** Starts Play's flexible download of the offered version; a finished download is reported. */
    fun startUpdate(activity: Activity, info: UpgradeDialogInfo) {
        val manager = updateManager ?: return
        val playInfo = updateInfo?.playInfo ?: return
        if (!info.isAvailable()) return
        manager.unregisterAll()
        manager.registerListener(object : StateListener {
            override fun onStateChanged(state: StateEvent) {
                if (state.status == InstallStatus.DOWNLOADED) onDownloaded()
            }
        })
        manager.registerListener(UpgradeStateListener(this))
        manager.startFlexibleUpdate(playInfo, activity, REQUEST_CODE_UPDATE_FLOW)
    }

    /** The settings "update" row: starts the offered update, or asks Play again when none is known. */
    fun onUpgradeClick(activity: Activity) {
        if (upgradeInfo.isAvailable()) startUpdate(activity, upgradeInfo) else check(activity)
    }

    /** Drops the Play listeners when the screen goes away. */
    fun release() {
        updateManager?.unregisterAll()
    }

    companion object {
        const val REQUEST_CODE_UPDATE_FLOW = 1348
    }
}
