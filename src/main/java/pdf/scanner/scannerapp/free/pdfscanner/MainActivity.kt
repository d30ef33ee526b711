/*
 * The home screen activity. It keeps a file tab and a tools tab as fragments and switches between
 * them by hiding one and showing the other. On every resume it runs a chain of startup dialogs one
 * at a time: open ad, data preload, consent form, privacy notice, upgrade sheet, legacy migration,
 * scan restore, promos, guide and sync invite. The shared dialogShown flag and a set of pending
 * flags decide which step runs next. Each dialog's close goes through one DismissListener, which
 * clears dialogShown and re-enters showNextDialog. The activity also loads the exit ad, handles
 * back presses, and routes permission and activity results.
 */
package pdf.scanner.scannerapp.free.pdfscanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.google.android.ump.UserMessagingPlatform

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import adlistener.NativeAdListener
import adlog.AdLogger
import aderror.AdError
import adrequest.AdRequestList
import ads.BannerAdManager
import ads.CardAdManager
import ads.ExitNativeAd
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.OpenAdManager
import base.BaseScanActivity
import app.iap.IapRepo
import app.ui2.BaseDialogFragment
import consent.ConsentFormDismissHandler
import consent.ConsentListener
import consent.ConsentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.data.AppSettings as AppPreferences
import app.data.FileDataRepo
import app.data.AppSettings as UsageTracker
import app.log.DebugLog
import dialogs.BackupReminderDialog
import dialogs.CloudSyncDialog
import dialogs.ExitDialog
import dialogs.GuideDialog
import app.log.ErrorLogger
import eventlog.EventLogFile
import exitad.ExitAdListener
import feedback.ExitFeedbackDialog
import feedback.FeedbackResultDialog
import app.melbeno.sync.HomeFragment
import files.ImportCallback
import loading.LoadingDialog
import migration.LegacyDataDialog
import migration.LegacyDataMigrator
import nativead.NativeCardAd
import permission.PermissionRequester
import app.permission.MediaPermissions
import app.language.AppPreferences as Preferences
import app.time.MonotonicClock as UniqueClock
import privacy.PrivacyDialogFragment
import progress.WaitDialog
import promo.PromoCallback
import promo.PromoManager
import promo.RemoteSettings
import storage.StorageMonitor
import tasks.DocumentImporter
import tasks.DocumentLoader
import tasks.FileLoadState
import activity.tasks.ImportCallbacks
import activity.tasks.importShareCoroutine
import app.util4.loadPDFFile as loadPdfIntoFolder
import tasks.PathState
import tasks.ReminderHelper
import text.StringCodec
import tools.ToolPermissionHandler
import ui.home.HomeToolsFragment
import tracking.DeviceState
import analytics.EventLogger
import upgrade.UpgradeConfigManager
import upgrade.UpgradeHelper
import upgradecore.UpdateRequest
import upgradecore.UpgradeState
import upgradeinfo.UpgradeDialogInfo

import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugTools

/**
 * The unqualified launch calls below run in a coroutine scope that BaseScanActivity supplies.
 * onInitialize, bindViews and the other overridden hooks come from that base class.
 */
class MainActivity : BaseScanActivity() {

    /** Told by the privacy notice. */
    interface Callback {
        /**
         * Called through privacyCallback. The handler in this activity does not read the show
         * flag.
         */
        fun onPrivacyDialogShown(show: Boolean)
    }

    /**
     * Forwards to onPrivacyDialogShown, which saves the notice as seen so later passes skip it.
     */
    val privacyCallback = object : Callback {
        override fun onPrivacyDialogShown(show: Boolean) {
            this@MainActivity.onPrivacyDialogShown(show)
        }
    }

    /**
     * True while a chain dialog is up. Every step of showNextDialog checks it first, and
     * DismissListener.onResult clears it.
     */
    var dialogShown = false
    /**
     * Lets the open-ad step run only in the first pass. Every pass ends by clearing it, and
     * onNewIntent sets it again for a file launch.
     */
    var startupCheckPending = true
    /**
     * Set by onInitialize and by onNewIntent. The preload step clears it once it gets a pass with
     * no dialog up, even when the screen was not opened from a file.
     */
    var initDataPending = true
    /**
     * Set by the consent listener's onFormLoaded. It is cleared before the form is shown, so a
     * failure is not retried on every pass.
     */
    var consentFormPending = false

    /**
     * Read from the "rb_isfi" extra. It decides whether the chain preloads data and imports the
     * opened PDF.
     */
    var openedFromFile = false
    /**
     * Read from the "rb_ifica" extra in onCreate and onNewIntent.
     */
    var openedFromIca = false

    /**
     * Gates the privacy step and the promo checks. It is turned off when a pass ends with nothing
     * showing, so later passes skip both.
     */
    var privacyCheckEnabled = true

    /**
     * Cleared only when a pass gets past the privacy step with no dialog up. An earlier step that
     * is still showing keeps the privacy step for the next pass.
     */
    var privacyDialogPending = true

    /**
     * Set in onInitialize when an upgrade is on offer. It is cleared when the upgrade step runs or
     * when the upgrade dialog closes.
     */
    var upgradePending = false

    /** Cleared by app.ui.motion.MultiActionRunnable's last kind; nothing in this version sets it. */
    var isBusy = false

    /**
     * Saved zero-based in onSaveInstanceState and turned back into 1 or 2 in
     * onRestoreInstanceState.
     */
    var currentTab = BOTTOM_TAB_FILE // 1: files, 2: tools

    /**
     * Appended to the tools_show_ event name. Nothing in this class changes it from "tools".
     */
    var currentTabName = "tools"

    /**
     * Looked up on first access, which must come after the layout is set.
     */
    val bottomGroup by lazy { findViewById<Group>(R.id.group_bottom_layout) }

    private lateinit var tabFileListView: View
    private lateinit var tabSettingView: View
    private lateinit var tabFileIcon: AppCompatImageView
    private lateinit var tabFileText: AppCompatTextView
    private lateinit var tabMoreIcon: AppCompatImageView
    private lateinit var tabMoreText: AppCompatTextView

    /**
     * Built on the first back press that finds a loaded exit ad, then reused on later presses.
     */
    var exitDialog: ExitDialog? = null

    /**
     * Found by the tag "TAB_FILE" after recreation, or created by selectBottomTab.
     */
    var fileTab: HomeFragment? = null

    var toolsTab: HomeToolsFragment? = null

    /**
     * Created lazily by showProgress and shared with the file tab through indicatorDialog.
     */
    var waitDialog: WaitDialog? = null

    /**
     * dismissLoadingDialog dismisses it only when it is showing, but always drops the reference.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * onResume loads its native ad, the exit dialog shows it, and onDestroy detaches and releases
     * it.
     */
    var exitAd = ExitNativeAd()

    // Polls until storage access is granted, then brings the main screen back
    val delayHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 144 is first posted by the legacy data dialog's callback. While the storage
            // permission level is not 2, it re-posts itself every 500 ms. onActivityResult code
            // 236 and onDestroy stop it by removing all pending messages.
            if (msg.what == 144) {
                if (MediaPermissions.getStoragePermissionLevel(this@MainActivity) == 2) {
                    // Relaunches with every extra at its default, so ri_st is 0 and rb_isfi is
                    // false.
                    start(this@MainActivity)
                } else {
                    sendEmptyMessageDelayed(144, 500L)
                }
            }
        }
    }

    /**
     * check runs in onInitialize, the chain's upgrade step shows the dialog, and onDestroy calls
     * release.
     */
    val upgradeListener = object : UpgradeHelper() {
        override fun onUpdateShown(info: UpgradeDialogInfo) {
            ReminderHelper().onUpdateShown(this@MainActivity)
            logEvent("popup", "newversion_update_show")
        }

        // Clearing the flag keeps later chain passes from offering the upgrade again.
        override fun onDialogClosed(activity: Activity, z: Boolean) {
            super.onDialogClosed(activity, z)
            upgradePending = false
        }

        // Marks the download as done in UpgradeState when an app context exists, shows a toast,
        // and clears the saved pending update version.
        override fun onDownloaded() {
            val context = appContext
            if (context != null) {
                UpgradeState.get(context).setDownloaded(true)
            }
            Toast.makeText(this@MainActivity, this@MainActivity.getString(2131821226), Toast.LENGTH_SHORT).show()
            AppPreferences.get(this@MainActivity).setPendingUpdateVersion("")
        }

        // When requestStorage returns true, a permission request is pending. The chain is held
        // until onRequestPermissionsResult gets REQUEST_CODE_UPDATE, which starts the update and
        // resumes the chain. Otherwise the update starts here and the chain resumes 300 ms later.
        override fun onStartUpdate(activity: Activity, request: UpdateRequest) {
            if (!PermissionRequester.requestStorage(this@MainActivity, REQUEST_CODE_UPDATE)) {
                super.onStartUpdate(activity, request)
                Handler().postDelayed(
                    { dismissListener.onResult() },
                    300L
                )
            } else {
                dialogShown = true
            }
        }
    }

    /**
     * pathMonitor calls this between onResume and onPause. onChanged logs an oldpath event, named
     * after the current tab, only when documents or folders exist and PathState.migrated is false.
     */
    val updateListener = object : StorageMonitor.Listener {
        override fun onChanged() {
            val repository = FileDataRepo.getInstance(this@MainActivity)
            val noDocuments = repository.aiDocuments.isEmpty() &&
                repository.aiFolders.isEmpty()
            if (!noDocuments && !PathState.migrated) {
                if (currentTab == BOTTOM_TAB_FILE) {
                    logEvent("oldpath", "oldpath_home")
                } else {
                    logEvent("oldpath", "oldpath_tools")
                }
            }
        }

        override fun onRemoved() {
        }
    }

    val pathMonitor = StorageMonitor(this)

    /**
     * A single instance shared by every chain dialog, so any of them can end or continue the
     * chain.
     */
    val dismissListener = DismissListener(this)

    /**
     * Returns without logging when EventLogger.application is null. In debug mode, the event is
     * appended to the event log file on the IO dispatcher and echoed to AdLogger instead of being
     * sent.
     */
    private fun logEvent(category: String, action: String) {
        val app = EventLogger.application ?: return
        if (DebugLog.isEnabled) {
            val content = "Analytics_Event = $category $action"
            GlobalScope.launch(Dispatchers.IO) { EventLogFile.append(app, content) }
            AdLogger.instance.log("NO EVENT = $category $action")
        } else {
            EventLogger.logEvent(category, action)
        }
    }

    /**
     * Runs the startup steps in a fixed order. Each step runs only while dialogShown is false, and
     * the first step that shows a dialog pauses the chain until DismissListener re-enters this
     * method. The order matters: the open ad must come before any dialog, and the promo steps come
     * last.
     */
    fun showNextDialog() {
        // Works out to: intent data is present, or the startup flag is unset and ri_st is nonzero.
        // For example, start(context) with defaults and no data gives ri_st 0 and false, so no
        // open ad is shown.
        val normalBoot = (intent.data != null) || !(AppPreferences.get(this).hasStartupFlag()
            || intent.getIntExtra("ri_st", 0) == 0)

        // showStartupDialogs(false) only checks whether a promo is due. If one is due, the open ad
        // is skipped and the promo is shown later in this pass.
        if (startupCheckPending && !dialogShown && normalBoot && !showStartupDialogs(false)) {
            val shown: Boolean
            if (RemoteSettings.getInstance().isOpenAdEnabled(this) && OpenAdManager.getInstance().isAdAvailable(this)) {
                // Closing the ad continues the chain. A failed show calls onResult(false), which
                // only frees dialogShown.
                OpenAdManager.getInstance().onClosed = { dismissListener.onResult() }
                OpenAdManager.getInstance().show(this) { dismissListener.onResult(false) }
                shown = true
            } else {
                shown = false
            }
            dialogShown = shown
        }

        // The preload step applies only when the screen was opened from a file.
        if (initDataPending && !dialogShown) {
            if (openedFromFile) {
                dialogShown = true
                // While a file load is still running, progress 1 is shown and the preload waits
                // for FileLoadState.onLoaded.
                if (FileLoadState.isLoading) {
                    showProgress(1)
                    FileLoadState.onLoaded = { launch(Dispatchers.IO) { preloadAppData() } }
                } else {
                    launch(Dispatchers.IO) { preloadAppData() }
                }
            }
            initDataPending = false
        }

        // consentFormPending is set only by onFormLoaded. dialogShown is set only when the form
        // is shown; a null form or an exception leaves the chain free to continue.
        if (!dialogShown && consentFormPending) {
            // Cleared before the attempt, so a failed show is not repeated on later passes.
            consentFormPending = false
            val manager = ConsentManager.getInstance()
            val appContext = applicationContext
            try {
                val form = manager.consentForm
                if (form != null) {
                    manager.listener?.onFormShown()
                    // The listener passed in onInitialize resets the consent manager and resumes
                    // the chain in its onFormDismissed.
                    form.show(this, ConsentFormDismissHandler(manager, appContext))
                    dialogShown = true
                } else {
                    manager.listener?.onFailed("consentForm is null")
                }
            } catch (e: Throwable) {
                // The error is sent to Crashlytics and reported through onFailed, whose handler in
                // onInitialize resets the consent manager.
                FirebaseCrashlytics.getInstance().recordException(e)
                manager.listener?.onFailed("showConsentForm exception " + e.message)
            }
        }

        // Shown only when the remote privacyDialogSwitch is "1". The cached showPrivacy is read
        // from "pb_is_privacy", defaulting to true, the first time it is needed.
        if (privacyCheckEnabled && !dialogShown && privacyDialogPending) {
            var shown = false
            if (RemoteSettings.getInstance().privacyDialogSwitch == "1") {
                val prefs = AppPreferences.get(this)
                if (prefs.showPrivacy == null) {
                    prefs.showPrivacy = Preferences.readBoolean(prefs.context, "pb_is_privacy", true)
                }
                if (prefs.showPrivacy!!) {
                    val dialog = PrivacyDialogFragment()
                    dialog.callback = privacyCallback
                    dialog.mainActivity = this
                    dialog.dismissListener = dismissListener
                    dialog.showDialog(supportFragmentManager)
                    shown = true
                }
            }
            dialogShown = shown
        }
        // When an earlier step is still showing, privacyDialogPending stays set so the notice gets
        // another chance.
        if (!dialogShown) {
            privacyDialogPending = false
        }

        if (!dialogShown) {
            var shown = false
            // Runs only on the file tab. shown becomes true only when the upgrade dialog is
            // launched, so the remaining steps of this pass are skipped in that case alone.
            if (upgradePending && currentTab == BOTTOM_TAB_FILE) {
                upgradePending = false
                val helper = upgradeListener
                // onShown holds the chain. onResult(false) only frees dialogShown and does not
                // re-enter the chain itself.
                val onShown = { dialogShown = true }
                val onResult: (Boolean) -> Unit = { hasUpgrade ->
                    if (!hasUpgrade) {
                        dialogShown = false
                    }
                }
                if (helper.getUpgradeInfo().isAvailable()) {
                    val config = UpgradeConfigManager.getInstance()
                    config.ensureLoaded()
                    val openSetting = config.upgradeConfig.settings.upgradeOpenSetting.first
                    // upgradeOpenSetting.first must hold a Boolean, or the cast throws.
                    // helper.shouldShow adds the helper's own rules for showing.
                    if (openSetting as Boolean && helper.shouldShow(this)) {
                        val versionCode = helper.getUpgradeInfo().getVersionCode()
                        // The dialog opens in a coroutine, so shown is set at once to stop the
                        // rest of this pass.
                        launch { helper.showUpgradeDialog(this@MainActivity, versionCode, onShown, onResult) }
                        shown = true
                    } else {
                        onResult(false)
                    }
                } else {
                    onResult(false)
                }
            }
            dialogShown = shown
        }

        if (!dialogShown) {
            val shown: Boolean
            // The dialog's first callback starts polling message 144 after 500 ms. Its dismissal
            // goes through dismissListener.
            if (!LegacyDataMigrator.getInstance().shouldShowDialog(this)) {
                shown = false
            } else {
                val dialog = LegacyDataDialog(
                    this,
                    { delayHandler.sendEmptyMessageDelayed(144, 500L) },
                    dismissListener
                )
                dialog.setup()
                dialog.show()
                shown = true
            }
            dialogShown = shown
        }

        // A scan interrupted on the camera, crop or filter page is offered back; discarding drops it.
        if (!dialogShown && restore2.CreateRestoreRepo.get().hasRestorePages(this)) {
            // The Launcher gives the dialog this activity as its FragmentActivity.
            restore.RestoreDialog(object : restore.RestoreDialog.Launcher {
                override val fragmentActivity get() = this@MainActivity
            }) { RestoreDialogLauncher(this).mayNeedShowRestoreDialog() }.showDialog()
            dialogShown = true
        }

        if (!dialogShown) {
            // With true, the due promo is actually shown, and the return value holds the chain.
            dialogShown = showStartupDialogs(true)
        }

        // Runs on every pass. It checks dialogShown itself before showing anything.
        showPromotionDialogs()

        if (!dialogShown) {
            // From here on, the privacy and promo checks are skipped for the life of this
            // activity.
            privacyCheckEnabled = false
        }
        // The open ad is offered only in the first pass after launch or after a file intent.
        startupCheckPending = false
    }

    fun showPromotionDialogs() {
        // When documents exist, noDocuments is replaced by the file tab's add-guide check. That
        // check counts as true when there is no file tab, and an exception leaves it false. The
        // guide and the sync invite are skipped when it ends up true.
        var noDocuments = FileDataRepo.getInstance(this).aiDocuments.isEmpty() &&
            FileDataRepo.getInstance(this).aiFolders.isEmpty()
        if (!noDocuments) {
            try {
                noDocuments = fileTab?.shouldShowAddGuide() ?: true
            } catch (e: Exception) {
            }
        }
        // True for installs below version 35. A missing install version counts as 35, so it gives
        // false. For example, 34 gives true and null gives false.
        val NwFirstStart35 = (AppPreferences.get(this).getFirstInstallVersion() ?: 35L) < 35L
        if (NwFirstStart35 && !dialogShown && !noDocuments && currentTab == BOTTOM_TAB_FILE) {
            val prefs = AppPreferences.get(this)
            if (prefs.showGuideDialog == null) {
                prefs.showGuideDialog = Preferences.readBoolean(prefs.context, "pb_is_ii", true)
            }
            // Read from "pb_is_ii", defaulting to true. Dismissing the guide frees the chain and
            // re-enters it directly.
            if (prefs.showGuideDialog!!) {
                dialogShown = true
                val ad = GuideDialog()
                ad.listener = object : GuideDialog.Listener {
                    override fun onDismiss() {
                        dialogShown = false
                        showNextDialog()
                    }
                }

                ad.showDialog(supportFragmentManager)
            }
        }

        if (!dialogShown && !noDocuments && currentTab == BOTTOM_TAB_FILE) {
            val prefs = AppPreferences.get(this)
            if (prefs.showSyncInvite == null) {
                prefs.showSyncInvite = Preferences.readBoolean(prefs.context, "pb_is_si", true)
            }
            // Read from "pb_is_si", defaulting to true. Unsubscribed users see CloudSyncDialog, or
            // BackupReminderDialog when they installed before version 35. Closing either only
            // frees dialogShown without continuing the chain.
            if (prefs.showSyncInvite!!) {
                if (!IapRepo.getInstance(this).isSubscribed(true)) {
                    dialogShown = true
                    val dialog: BaseDialogFragment
                    if (!NwFirstStart35) {
                        val ad = CloudSyncDialog()
                        dialog = ad
                        ad.listener = object : CloudSyncDialog.Listener {
                            override fun onDismiss() {
                                dialogShown = false
                            }

                            override fun onConfirm() {
                            }
                        }
                    } else {
                        val ad = BackupReminderDialog()
                        dialog = ad
                        ad.listener = object : BackupReminderDialog.Listener {
                            override fun onDismiss() {
                                dialogShown = false
                            }

                            override fun onConfirm() {
                            }

                            override fun onOpenSync() {
                                // Opens the backup screen on top of this one.
                                startActivity(Intent(this@MainActivity, SyncBackupActivity::class.java))
                            }
                        }
                    }
                    dialog.showDialog(supportFragmentManager)
                }

                // shown at most once
                val prefs1 = AppPreferences.get(this)
                // Cleared even when a subscriber saw nothing, so the invite is never offered to
                // that install again.
                prefs1.showSyncInvite = false
                Preferences.get(prefs1.context).putBoolean("pb_is_si", false)
            }
        }
    }

    /**
     * Saves false to both the cached value and "pb_is_privacy", so the privacy step stays off from
     * then on.
     */
    fun onPrivacyDialogShown(show: Boolean) {
        val prefs = AppPreferences.get(this)
        prefs.showPrivacy = false
        Preferences.get(prefs.context).putBoolean("pb_is_privacy", false)
        logEvent("privacy", "privacy_home_show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The import and create results are handled only with RESULT_OK and an existing file tab.
        // Codes 236 and 651 below are handled whatever the result code.
        fileTab?.let { fileTab ->
            if (Activity.RESULT_OK == resultCode) {
                when (requestCode) {
                    REQUEST_CODE_IMPORT_DOCUMENT -> {
                        val hostActivity: Activity? = fileTab.getBaseActivity()
                        val uri = data?.data
                        if (hostActivity != null && uri != null) {
                            val importCallback = ImportCallback(fileTab)
                            // The import reads the picked uri on the IO dispatcher and reports
                            // back through ImportCallback to the file tab.
                            GlobalScope.launch(Dispatchers.IO) {
                                DocumentImporter.importUri(importCallback, hostActivity, uri)
                            }
                        }
                    }
                    REQUEST_CODE_CREATE_DOCUMENT -> {
                        val activity = fileTab.activity
                        if (activity != null) {
                            fileTab.showDocumentsFromIntent(activity, data)
                        }
                    }
                }
            }
        }
        when (requestCode) {
            // Stops the 144 polling and the loading dialog. When the permission level is 2,
            // clearCachedState migrates on IO and then resumes the chain. Otherwise the chain
            // resumes at once.
            236 -> {
                delayHandler.removeCallbacksAndMessages(null)
                dismissLoadingDialog()
                if (MediaPermissions.getStoragePermissionLevel(this) == 2) {
                    launch(Dispatchers.IO) { clearCachedState() }
                } else {
                    dismissListener.onResult()
                }
            }
            651 -> {
                // The feedback result dialog resumes the chain when it closes.
                val dialog = FeedbackResultDialog(this) { dismissListener.onResult() }
                dialog.setup()
                dialog.show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The file tab gets the first look and returns true when it consumed the code.
        fileTab?.let {
            if (it.onRequestPermissionResult(requestCode, permissions, grantResults)) {
                return
            }
        }

        toolsTab?.let {
            // create new, OCR, ID card and passport scans
            if (requestCode == 1
                || requestCode == 2
                || requestCode == 10
                || requestCode == 11
            ) {
                val toolsEvent = ToolPermissionHandler(permissions, grantResults, it, requestCode)
                val activity = it.activity
                // The fragment's activity must be this screen type before the tool handler takes
                // over.
                if (activity != null && activity is MainActivity) {
                    toolsEvent.handle(activity)
                }
                return
            }
        }

        when (requestCode) {
            // Only resumes the chain.
            1346 -> dismissListener.onResult()
            REQUEST_CODE_UPDATE -> {
                val listener = upgradeListener
                // The update starts whatever grantResults hold, and the chain resumes 300 ms
                // later.
                listener.startUpdate(this, listener.getUpgradeInfo())
                Handler().postDelayed(
                    { dismissListener.onResult() },
                    300 /* delayMillis */
                )
            }
        }
    }

    /**
     * Counts this launch, logs the entry events, records new-user state, clears Glide caches once
     * per install, requests consent and checks for an upgrade. The consent and upgrade results
     * feed flags that the next showNextDialog pass reads.
     */
    override fun onInitialize() {
        val openCount = AppPreferences.get(this).getAppOpenCount()
        val prefs = AppPreferences.get(this)
        // For example, a stored count of 4 becomes 5. onBackPressed compares this count with the
        // exit feedback threshold.
        val genericLauchCount = openCount + 1
        prefs.appOpenCount = genericLauchCount
        Preferences.get(prefs.context).putInt("pi_apop_c", genericLauchCount, false)

        if (UsageTracker.get(this).getScanCount() <= 1 && FileDataRepo.getInstance(this).aiDocuments.isEmpty() &&
            FileDataRepo.getInstance(this).aiFolders.isEmpty()) {
            logEvent("first_scan_uv", "new_home_show")
        }

        val isNewUserType = intent.getIntExtra("ri_nu", 0)
        // ri_nu values 1, 2 and 3 each have an event name. Any other value logs nothing.
        val nuValue = when (isNewUserType) {
            1 -> "home_oncreate_old"
            2 -> "home_oncreate_new_2"
            3 -> "home_oncreate_new_1"
            else -> ""
        }
        if ((isNewUserType == 1) || (isNewUserType == 2) || (isNewUserType == 3)) {
            logEvent("homepage", nuValue)
        }

        // A three-state flag: null becomes true on the first launch, true becomes false on the
        // next, and false is left as is.
        UsageTracker.get(this).let { repo ->
            val isNewUser = repo.isNewUser()
            if (isNewUser == true) {
                repo.setNewUser(false)
            } else if (isNewUser == null) {
                repo.setNewUser(true)
            }
        }

        if (!Preferences.get(this).getBoolean("pb_is_rpc", false)) {
            // The flag is stored before clearing, so a failed clear is not retried. The disk cache
            // is cleared on the IO dispatcher because Glide requires a background thread for that
            // call.
            Preferences.get(this).putBoolean("pb_is_rpc", true)
            try {
                Glide.get(this).clearMemory()
            } catch (e: Throwable) {
                ErrorLogger.logError("maidc", e)
            }

            launch(Dispatchers.IO) {
                try {
                    Glide.get(this@MainActivity).clearDiskCache()
                } catch (e: Throwable) {
                    ErrorLogger.logError("maidt", e)
                }
            }
        }

        // Makes the next chain pass run the preload step again.
        initDataPending = true
        ConsentManager.getInstance().requestConsent(this, object : ConsentListener {
            override fun onFormShown() {
                consentFormPending = false
            }

            // The next chain pass picks up the loaded form. The ad personalization choice follows
            // the current consent status.
            override fun onFormLoaded() {
                consentFormPending = true
                AdLogger.personalizedAllowed = isConsentGranted()
            }

            // Resets the manager so a later request starts fresh, and leaves the chain to go on to
            // its next step.
            override fun onFailed(message: String) {
                consentFormPending = false
                resetConsentManager()
            }

            override fun onFormDismissed(errorCode: Int) {
                AdLogger.personalizedAllowed = isConsentGranted()
                consentFormPending = false
                resetConsentManager()
                // Resumes the chain after the consent form closes.
                dismissListener.onResult()
            }
        })

        // Any value other than "0", including empty, enables the check.
        if (RemoteSettings.getInstance().upgradeSwitch != "0") {
            upgradeListener.check(this)
            // A newer version on offer makes the dialog chain's update step show its sheet.
            upgradePending = upgradeListener.getUpgradeInfo().isAvailable()
        }
    }

    // Status 1 and 3 mean consent is not required or has been obtained
    private fun isConsentGranted(): Boolean {
        // A failure reading the status counts as 0, which gives false.
        return try {
            ConsentManager.getInstance()
            val consentStatus = try {
                UserMessagingPlatform.getConsentInformation(this)?.consentStatus ?: 0
            } catch (e: Throwable) {
                e.printStackTrace()
                0
            }
            consentStatus == 1 || consentStatus == 3
        } catch (e: Exception) {
            ErrorLogger.logError("puiacdaf", e)
            false
        }
    }

    private fun resetConsentManager() {
        // Drops the form, the consent information, the listener and the static instance held by
        // ConsentManager.
        val manager = ConsentManager.getInstance()
        manager.consentInformation = null
        manager.consentForm = null
        manager.listener = null
        ConsentManager.instance = null
    }

    /**
     * Back goes through these steps in order: leave the tools tab, leave selection mode, show the
     * one-time exit feedback, show the exit ad dialog, and only then the default back handling.
     */
    override fun onBackPressed() {
        // From the tools tab, go back to the file list first
        if (currentTab == BOTTOM_TAB_MORE) {
            selectBottomTab(BOTTOM_TAB_FILE, false)
            return
        }
        var ret = false
        fileTab?.let {
            if (it.isSelectionMode) {
                it.setSelectionMode(false, true)
                ret = true
            }
        }
        if (ret) {
            return
        }

        val settings = RemoteSettings.getInstance()
        // Defaults to 3. A remote value that cannot be parsed keeps 3, and 0 turns the feedback
        // off. For example, with the default of 3, the third launch shows the feedback once and
        // then saves "pb_isenfd".
        var exitCount = 3
        if (settings.exitFeedbackCount.isNotEmpty()) {
            try {
                exitCount = Integer.parseInt(settings.exitFeedbackCount)
            } catch (e: Exception) {
                ErrorLogger.logError("gseft", e)
            }
        }
        if (AppPreferences.get(this).getAppOpenCount() >= exitCount && exitCount != 0) {
            val prefs = AppPreferences.get(this)
            if (prefs.exitFeedbackShown == null) {
                prefs.exitFeedbackShown = Preferences.readBoolean(prefs.context, "pb_isenfd", false)
            }
            if (!prefs.exitFeedbackShown!!) {
                // A false result falls back to the default back handling, and a true result sets
                // exitHandled.
                ExitFeedbackDialog.create(this, "exitapp", { onExitDialogResult(it) }).show()
                val prefs1 = AppPreferences.get(this)
                prefs1.exitFeedbackShown = true
                Preferences.get(prefs1.context).putBoolean("pb_isenfd", true)
                return
            }
        }

        val ad = exitAd
        // Shown only when both the ad and its view are loaded. Confirming in the dialog finishes
        // the activity.
        if (ad.nativeAd != null && ad.adView != null) {
            if (exitDialog == null) {
                val dialog = ExitDialog(this, ad) { finish() }
                dialog.setup()
                exitDialog = dialog
            }
            exitDialog?.show()
            return
        }

        super.onBackPressed()
    }

    /**
     * Stops the polling and the exit dialog, marks home as no longer running, clears reminders,
     * releases the upgrade helper and the ad managers, then unhooks the exit and card ads from
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        delayHandler.removeCallbacksAndMessages(null)
        exitDialog?.dismiss()

        AppPreferences.get(this).setHomeRunning(false)
        ReminderHelper().clear(this)
        upgradeListener.release()
        BannerAdManager.getInstance().destroy(this)
        NativeAdManager.getInstance().destroy(this)

        val ad = exitAd
        // The ad view is removed from its parent, and the listener and activity references are
        // dropped, so the ad objects no longer point at this screen.
        val parent = ad.adView?.parent
        if (parent is ViewGroup) {
            parent.removeView(ad.adView)
        }
        val nativeAd = ad.nativeAd
        if (nativeAd != null) {
            nativeAd.adSource?.destroy(this)
            nativeAd.listener = null
            nativeAd.activity = null
        }
        ad.nativeAd = null
        ad.adView = null
        ad.container = null

        val cardAdManager = CardAdManager.getInstance()
        val cardAd = cardAdManager.cardAd
        if (cardAd != null) {
            cardAd.adSource?.destroy(this)
            cardAd.listener = null
            cardAd.activity = null
        }
        cardAdManager.cardAd = null
        cardAdManager.adView = null
    }

    /** The storage-permission sheet of the restore check; one per screen. */
    var storageSetDialog: app.ui.dialog.StorageSetDialog? = null

    /** Restores the scan that was interrupted on the camera, crop or filter page from its backup. */
    suspend fun restoreFile() {
        // The backup is restored in the caller's context, and the continuation then runs on the
        // main thread.
        restore2.CreateRestoreRepo.get().restore(this)
        withContext(Dispatchers.Main) { RestoreFileContinuation(this@MainActivity).invokeSuspend() }
    }

    /** Set while a sync guide dialog is up; the dialog clears it when it closes. */
    var guideShowing = false

    /** Links a sync guide dialog to the home screen that showed it. */
    class OldSyncGuideOwner(val activity: MainActivity?)

    /**
     * Holds a possibly null home screen in the same way as OldSyncGuideOwner.
     */
    class NewSyncGuideOwner(val activity: MainActivity?)

    /** The tabs other screens ask for; index is the bottom tab number used by [selectBottomTab]. */
    enum class TabType(val index: Int) {
        /**
         * The index values 1 and 2 match BOTTOM_TAB_FILE and BOTTOM_TAB_MORE.
         */
        TAB_FILE(1),
        TAB_TOOLS(2)
    }

    fun selectTab(tab: TabType, force: Boolean) {
        selectBottomTab(tab.index, force)
    }

    /** Reloads the file list when the file tab is the one showing. */
    fun refreshCurrentTab() {
        // Does nothing on the tools tab or when no file tab exists.
        if (currentTab == BOTTOM_TAB_FILE) {
            fileTab?.reloadMelbeNo(this, false)
        }
    }

    /**
     * Returns early for the current tab unless force is set. currentTab is updated before the
     * transaction, so it changes even if the transaction throws, and the bar colors are still
     * updated afterwards.
     */
    fun selectBottomTab(tabIndex: Int, force: Boolean) {
        if (currentTab == tabIndex && !force) {
            return
        }
        currentTab = tabIndex

        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            if (fileTab == null) {
                // After recreation the fragment manager already holds the restored fragments while
                // the fields are null. Finding them by tag prevents a second copy being added.
                val fragment = supportFragmentManager.findFragmentByTag("TAB_FILE")
                if (fragment is HomeFragment) {
                    fileTab = fragment
                }
            }
            if (toolsTab == null) {
                val fragment = supportFragmentManager.findFragmentByTag("TAB_TOOLS")
                if (fragment is HomeToolsFragment) {
                    toolsTab = fragment
                }
            }

            // Both tabs are hidden first, then only the chosen one is shown or added.
            fileTab?.let { fragmentTransaction.hide(it) }
            toolsTab?.let { fragmentTransaction.hide(it) }
            when (tabIndex) {
                BOTTOM_TAB_FILE -> {
                    if (fileTab == null) {
                        fileTab = HomeFragment()

                        fileTab?.let {
                            fragmentTransaction.add(R.id.fl_container, it, "TAB_FILE")
                        }
                    } else {
                        fileTab?.let { fragmentTransaction.show(it) }
                    }

                    logEvent("home", "home_show")
                }
                BOTTOM_TAB_MORE -> {
                    if (toolsTab == null) {
                        toolsTab = HomeToolsFragment()
                        toolsTab?.let {
                            fragmentTransaction.add(R.id.fl_container, it, "TAB_TOOLS")
                        }
                    } else {
                        fragmentTransaction.show(toolsTab!!)
                    }

                    logEvent("tools", "tools_show_$currentTabName")
                }
            }

            // A commit after state has been saved throws IllegalStateException, which the catch
            // below absorbs.
            fragmentTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (tabIndex) {
            BOTTOM_TAB_FILE -> {
                tabFileIcon.setImageResource(R.drawable.vector_ic_bar_file_selected)
                tabFileText.setTextColor(Color.parseColor("#1478EF"))
                tabMoreIcon.setImageResource(R.drawable.vector_ic_tools_tab)
                tabMoreText.setTextColor(Color.parseColor("#94A4B7"))
            }
            BOTTOM_TAB_MORE -> {
                tabFileIcon.setImageResource(R.drawable.vector_ic_bar_file_unselected)
                tabFileText.setTextColor(Color.parseColor("#94A4B7"))
                tabMoreIcon.setImageResource(R.drawable.vector_ic_tools_tab_selected)
                tabMoreText.setTextColor(Color.parseColor("#1478EF"))
                // Only the tools tab sets a white status bar. The file tab leaves it as it is.
                setStatusBarColor(Color.parseColor("#FFFFFF"), true)
            }
        }
    }

    /**
     * Runs the migrator check before loading. The loader's callback resumes the dialog chain;
     * then the PDF the app was opened with is imported.
     */
    private suspend fun preloadAppData() {
        // Runs from the chain's preload step on the IO dispatcher. The loader's callback resumes
        // the chain before the opened PDF is imported.
        LegacyDataMigrator.getInstance().check(this)
        val store = FileDataRepo.getInstance(this)
        withContext(Dispatchers.IO) {
            DocumentLoader.load(this@MainActivity, store) { dismissListener.onResult() }
        }
        importShareCoroutine(this)
    }

    /** The import of a PDF opened with the app is running; ImportCallbacks clears it. */
    var isImporting = false

    /** Turns the PDF copied into the import cache into a document in the root folder. */
    suspend fun loadPDFFile() {
        isImporting = true
        // The PDF goes into the repository's root folder.
        loadPdfIntoFolder(this, FileDataRepo.getInstance(this).rootFolder, ImportCallbacks(this))
    }

    private suspend fun clearCachedState() {
        // Reached from the permission result with code 236. The migrator's directories are cleared
        // after migrating, and the chain resumes on the main thread.
        LegacyDataMigrator.getInstance().migrate(this)
        val migrator = LegacyDataMigrator.getInstance()
        try {
            migrator.sourceDir = null
            migrator.targetDir = null
        } catch (e: Exception) {
            ErrorLogger.logError("crrdrm", e)
        }
        withContext(Dispatchers.Main) { dismissListener.onResult() }
    }

    /**
     * Shows a due startup promo dialog.
     * @param preStart when false, only checks whether a dialog is due
     * @return whether a dialog is due
     */
    fun showStartupDialogs(preStart: Boolean): Boolean {
        // onClose calls onResult(false), so closing a promo frees the chain without starting a new
        // pass.
        val promoCallback = object : PromoCallback {
            override fun onClose() {
                dismissListener.onResult(false)
            }
        }
        // Four cases are tried in priority order, and the first one that is due returns true. The
        // first applies only to users without a paid purchase.
        if (privacyCheckEnabled && AppPreferences.get(this).isPromoPending() && PromoManager.get(this).isFirstGuideEnabled()) {
            if (!IapRepo.getInstance(applicationContext).isPaidPurchase) {
                if (preStart) {
                    PromoManager.get(this).show(this, promoCallback)
                    var now = System.currentTimeMillis()
                    // Keeps the saved show times strictly increasing. For example, with lastTime
                    // at 1000 and a clock reading of 1000, 1001 is stored.
                    if (now <= UniqueClock.lastTime) {
                        now = UniqueClock.lastTime + 1L
                    }
                    UniqueClock.lastTime = now
                    PromoManager.get(this).setLastShowTime(now)
                    AppPreferences.get(this).setPromoPending(false)
                }
                return true
            }
        }
        if (privacyCheckEnabled && PromoManager.get(this).isPendingShow()) {
            if (preStart) {
                PromoManager.get(this).show(this, promoCallback)
                var now = System.currentTimeMillis()
                if (now <= UniqueClock.lastTime) {
                    now = UniqueClock.lastTime + 1L
                }
                UniqueClock.lastTime = now
                PromoManager.get(this).setLastShowTime(now)
                PromoManager.get(this).setPendingShow(false)
            }
            return true
        }
        // canShow(1) is checked again just before showing.
        if (privacyCheckEnabled && PromoManager.get(this).canShow(1)) {
            if (preStart) {
                val promo = PromoManager.get(this)
                if (promo.canShow(1)) {
                    promo.show(this, promoCallback)
                    promo.markShown(1)
                }
            }
            return true
        }
        val lastVersion = AppPreferences.get(this).getLastVersionCode()
        // Due when the last version code differs from the one the version guide was shown for.
        // Type 16 is shown only if canShow allows it.
        if (lastVersion != PromoManager.get(this).getShownVersionCode() &&
            PromoManager.get(this).isVersionGuideEnabled()) {
            if (preStart) {
                var shown = false
                val promo = PromoManager.get(this)
                if (promo.canShow(16)) {
                    promo.show(this, promoCallback)
                    promo.markShown(16)
                    shown = true
                }
                dialogShown = shown
            }
            return true
        }
        return false
    }

    override fun getMenuType(): Int {
        return 7
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onFinishRequested() {
        finish()
    }

    /**
     * Binds the bottom bar, selects the starting tab, wires both tab buttons, shows a subscription
     * success toast when "rb_iss" is set, and starts the automatic backup when the remote setting
     * is "1".
     */
    override fun bindViews() {
        tabFileListView = findViewById(R.id.ll_tab_file)
        tabSettingView = findViewById(R.id.ll_tab_setting)
        tabFileIcon = findViewById(R.id.iv_tab_file)
        tabFileText = findViewById(R.id.tv_tab_file)
        tabMoreIcon = findViewById(R.id.iv_tab_setting)
        tabMoreText = findViewById(R.id.tv_tab_setting)

        // force is needed because currentTab already equals the target here, and without it the
        // early return would skip adding the first fragment.
        selectBottomTab(currentTab, true)
        tabFileListView.setOnClickListener( View.OnClickListener {
            selectBottomTab(BOTTOM_TAB_FILE, false)
        })
        tabSettingView.setOnClickListener( View.OnClickListener {
            selectBottomTab(BOTTOM_TAB_MORE, false)
        })

        if (intent.getBooleanExtra("rb_iss", false)) {
            val layout = LayoutInflater.from(this).inflate(
                R.layout.layout_subscribe_success,
                null, false
            )
            val toast = Toast(this)
            toast.setView(layout)
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        if (RemoteSettings.getInstance().driveAutoBackup == "1") {
            SyncManager.startBackup(this, false, true)
        }
    }

    override fun onResume() {
        super.onResume()

        // The refresh interval comes from remote minutes, and a value that cannot be parsed keeps
        // 30. For example, 30 gives 1,800,000 ms for both ad managers.
        val adSceneConfig = RemoteSettings.getInstance()
        DebugTools.attach(this)

        // refresh interval in minutes
        var heartTime = 30

        try {
            heartTime = Integer.parseInt(adSceneConfig.adRefreshMinutes)
        } catch (e: Exception) {
        }

        val interval = heartTime * 60000L
        OpenAdManager.getInstance().refreshInterval = interval
        InterstitialAdManager.getInstance().refreshInterval = interval

        StringCodec.decode("AGN0", "Go1HaTUw")

        OpenAdManager.getInstance().onResume(this@MainActivity)
        InterstitialAdManager.getInstance().onResume(this@MainActivity)
        // The chain runs on every resume. The card ad is shown only when no chain dialog is up.
        showNextDialog()

        if (!dialogShown) {
            CardAdManager.getInstance().show(this@MainActivity) { }
        }

        // preload the exit dialog ad
        val ad = exitAd
        // Loads the ad only when it or its view is missing. On low memory the load fails at once
        // with AdError code 1, but nativeAd is still stored. The null adView then makes the next
        // resume try again.
        if (ad.nativeAd == null || ad.adView == null) {
            val requestList = AdRequestList(ExitAdListener(ad))
            StringCodec.decode("M2M_aSFpG3k=", "QPByQi1V")
            requestList.addAll(ArrayList())
            val nativeAd = NativeCardAd()
            nativeAd.activity = this
            val appContext = applicationContext
            nativeAd.isCardStyle = true
            nativeAd.placement = ""
            val listener = requestList.listener
                ?: throw IllegalArgumentException("NativeCardAD:requestList.getADListener() == null, please check.")
            // The listener must be non-null and a NativeAdListener, or an IllegalArgumentException
            // is thrown. The load then starts at request index 0.
            if (listener !is NativeAdListener) {
                throw IllegalArgumentException("NativeCardAD:requestList.getADListener() type error, please check.")
            }
            nativeAd.loadIndex = 0
            nativeAd.listener = listener
            nativeAd.requestList = requestList
            if (DeviceState.getInstance().isLowMemory(appContext)) {
                val error = AdError("Free RAM Low, can't load ads.", 1)
                nativeAd.listener?.onAdLoadFailed(error)
                nativeAd.listener = null
                nativeAd.activity = null
            } else {
                nativeAd.load(nativeAd.nextRequest())
            }
            ad.nativeAd = nativeAd
        }

        // Paired with pathMonitor.stop in onPause.
        pathMonitor.start(updateListener)

        if (currentTab == BOTTOM_TAB_FILE) {
            logEvent("home", "home_show")
        } else {
            logEvent("tools", "tools_show_$currentTabName")
        }
    }

    /** The files tab shows the import progress of a picked PDF here. */
    val indicatorDialog: WaitDialog? get() = waitDialog

    /** The files tab could not import a picked file. */
    fun onPdfImportError(resId: Int) {
        // Dismisses the import progress before showing the error message.
        waitDialog?.safeDismiss()
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show()
    }

    fun showProgress(progress: Int) {
        if (waitDialog == null) {
            waitDialog = WaitDialog()
        }
        // Shows the dialog only when it is not already added, so repeated calls do not add it
        // twice.
        if (waitDialog != null && !waitDialog!!.isAdded) {
            waitDialog?.showWithProgress(supportFragmentManager, progress)
        }
    }

    fun dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog = null
    }

    private fun onExitDialogResult(success: Boolean) {
        // false falls back to the default back handling. true sets exitHandled.
        if (!success) {
            super.onBackPressed()
        } else {
            ExitFeedbackDialog.exitHandled = true
        }
    }

    interface DialogDismissListener {
        /**
         * Defaults to true, which continues the chain.
         */
        fun onResult(success: Boolean = true)
    }

    // Called when a startup dialog is dismissed
    class DismissListener(private val activity: MainActivity) : DialogDismissListener {
        /**
         * Used with false after a failed open ad or a closed promo, where only dialogShown should
         * be freed.
         */
        override fun onResult(success: Boolean) {
            // continue with the next dialog if requested
            activity.dialogShown = false
            if (success) {
                activity.showNextDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 1 is the platform's portrait orientation constant. It is set before super.onCreate.
        requestedOrientation = 1
        super.onCreate(savedInstanceState)
        openedFromFile = intent.getBooleanExtra("rb_isfi", false)
        val intent = intent
        openedFromIca = intent?.getBooleanExtra("rb_ifica", false) ?: false
    }

    /**
     * Re-reads the launch extras. A file launch re-arms the open-ad and preload steps for the next
     * onResume. setIntent is not called, so other reads of intent still see the launching intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openedFromFile = intent?.getBooleanExtra("rb_isfi", false) == true
        openedFromIca = intent?.getBooleanExtra("rb_ifica", false) == true
        if (openedFromFile) {
            startupCheckPending = true
            initDataPending = true
        }
    }

    /**
     * Stops the path monitor that onResume started.
     */
    override fun onPause() {
        super.onPause()
        RemoteSettings.getInstance().onPause(this)
        pathMonitor.stop()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("es_itt")) {
            // A saved 0 restores the file tab and any other value restores tools. The selection is
            // posted to the view queue so it runs once the views are ready.
            currentTab =
                if (savedInstanceState.getInt("es_itt") == 0) BOTTOM_TAB_FILE else BOTTOM_TAB_MORE
            tabMoreIcon.post { selectBottomTab(currentTab, true) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // stored zero-based
        outState.putInt("es_itt", currentTab - 1)
    }

    companion object Launcher {
        /** Number of bottom tabs. */
        @JvmField
        val tabListSize = 2

        // Read by merged lambda classes only to load this class first.
        @JvmField
        val TAB_INDEX = 0
        @JvmField
        val DEFAULT_INDEX = 0
        @JvmField
        val classInitMarker = 0

        private const val REQUEST_CODE_UPDATE = 1347

        private const val REQUEST_CODE_IMPORT_DOCUMENT = 286

        private const val REQUEST_CODE_CREATE_DOCUMENT = 7541

        /**
         * Matches the TabType indices used by selectTab.
         */
        private const val BOTTOM_TAB_FILE = 1

        private const val BOTTOM_TAB_MORE = 2

        /**
         * Builds the launch intent. The extras are read as follows: ri_st in showNextDialog,
         * rb_iss in bindViews, ri_nu in onInitialize, and rb_isfi and rb_ifica in onCreate and
         * onNewIntent. FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
         */
        fun start(
            context: Context,
            startupType: Int = 0,
            fromSubscriptionSuccess: Boolean = false,
            newUser: Int = 0,
            fromFile: Boolean = false,
            fromIca: Boolean = false
        ) {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("ri_st", startupType)
                putExtra("rb_iss", fromSubscriptionSuccess)
                putExtra("ri_nu", newUser)
                putExtra("rb_isfi", fromFile)
                putExtra("rb_ifica", fromIca)
            }
            context.startActivity(intent)
        }

        /** The feature request sheet closed; a changed choice reloads the tab showing. */
        fun onFeatureSheetDismissed(activity: MainActivity, hasChanged: Boolean) {
            if (hasChanged) {
                activity.refreshCurrentTab()
            }
        }
    }
}
