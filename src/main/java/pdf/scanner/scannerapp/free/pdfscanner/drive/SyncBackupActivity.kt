/*
 * Runs the cloud backup settings screen, which shows the account email, an on/off switch, Drive
 * storage usage and a "back up now" row with a spinning icon and a status line. initData closes
 * the screen when the connectivity UI state has no Google id. Otherwise it binds the views, wires
 * the click handlers and starts coroutines that observe sync state, quota and account
 * availability. Switching backup on or off writes to AccountCache and then either hands
 * SyncManager a new SyncRunPolicy or clears network resume. The flag read through isDisabled is
 * true when backup is switched on, because setCloudBackupEnabled stores isEnable into it.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import app.data.AccountCache
import app.ads2.BaseStatusBarActivity
import app.actions.AccountUnavailableCoroutine
import app.actions.FeatureFlags
import app.actions.StorageQuotaCoroutine
import app.actions.SyncStateCollector
import dialog.CloudBackupLoader
import app.drive.dialog.LocalStorageFullPresenter
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.drive2.DriveStorageQuota
import app.sync11.BackupRuntime
import app.sync11.SyncUiState
import app.sync9.BlockReason
import app.sync.AccountState
import app.sync.CommitMode
import app.sync.RestoreTrigger
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import android.animation.ObjectAnimator
import android.content.Intent
import android.text.format.Formatter
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SyncBackupActivity : BaseStatusBarActivity() {

    companion object {
        /**
         * Boolean intent extra, read in initData; when true, refreshBackupSettingsUi shows a fixed
         * 12 GiB quota instead of the stored one.
         */
        const val EXTRA_DEBUG_UNLIMITED = "extra_debug_unlimited"
    }

    lateinit var tvStorageSize: AppCompatTextView
    lateinit var tvStorageUsedSize: AppCompatTextView
    lateinit var pbStorage: ProgressBar
    lateinit var groupStorageRegular: View
    lateinit var groupStorageUnlimited: View
    lateinit var swCloudBackup: View
    lateinit var tvCloudBackupDes: AppCompatTextView
    lateinit var tvBackupMethodDes: AppCompatTextView
    lateinit var tvBackUpNowDes: AppCompatTextView
    lateinit var groupBackUpNow: View
    lateinit var ivBackUpNowAction: AppCompatImageView

    /**
     * Value of elapsedRealtime when the spin last started, and 0 after it stops;
     * onSyncStateChanged uses it to keep the spin going for at least 600 ms.
     */
    var animationStartTime = 0L
    /**
     * Delayed stop posted on ivBackUpNowAction; only one is posted at a time, and it is removed
     * when the spin must go on or the screen is destroyed.
     */
    var stopAnimationTask: Runnable? = null

    var isSyncRunning = false
    /**
     * True while connectivityChannel.stateHolder holds a non-null value; it keeps the icon
     * spinning and selects the sync_data_info text.
     */
    var isCloudAccountMissing = false

    var debugUnlimited = false

    class ActivityReference(@JvmField val activity: SyncBackupActivity)

    /**
     * Lazy because ivBackUpNowAction is assigned only in initData, so reading this earlier would
     * throw; it makes one full turn every 4 s at constant speed, without end.
     */
    val backUpNowAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(ivBackUpNowAction, View.ROTATION, 0f, 360f).apply {
            duration = 4000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    val cloudBackupLoader: CloudBackupLoader by lazy { CloudBackupLoader(this) }

    internal val backupStatusChecker: LocalStorageFullPresenter by lazy { LocalStorageFullPresenter(this) }

    override fun getLayoutId() = R.layout.activity_sync_backup

    override fun onDestroy() {
        super.onDestroy()
        stopAnimationTask?.let { ivBackUpNowAction.removeCallbacks(it) }
        stopAnimationTask = null
        // Needed because initData returns before binding views when there is no Google id; the
        // lazy animator would then read an unset lateinit view.
        if (::ivBackUpNowAction.isInitialized) backUpNowAnimator.cancel()
    }

    override fun onResume() {
        super.onResume()
        SyncManager.startUiSync(this)
        refreshBackupSettingsUi()
    }

    @Suppress("DEPRECATION")
    override fun initViews() {
        setStatusBarColor2(ResourcesCompat.getColor(resources, R.color.color_29454E, null), false)
    }

    override fun initData() {
        SyncManager.startUiSync(this)
        val state = SyncManager.connectivityChannel.uiState(this).value
        // Leaving here skips all view binding, so nothing below runs for a screen without an
        // account.
        if (state.googleId.isNullOrBlank()) {
            finish()
            return
        }
        tvStorageSize = findViewById(R.id.tv_storage_size)
        tvStorageUsedSize = findViewById(R.id.tv_storage_used_size)
        pbStorage = findViewById(R.id.pb_storage)
        groupStorageRegular = findViewById(R.id.group_storage_regular)
        groupStorageUnlimited = findViewById(R.id.group_storage_unlimited)
        swCloudBackup = findViewById(R.id.sw_cloud_backup)
        tvCloudBackupDes = findViewById(R.id.tv_cloud_backup_des)
        tvBackupMethodDes = findViewById(R.id.tv_backup_method_des)
        tvBackUpNowDes = findViewById(R.id.tv_back_up_now_des)
        groupBackUpNow = findViewById(R.id.group_back_up_now)
        ivBackUpNowAction = findViewById(R.id.iv_back_up_now_action)
        val actionBack = findViewById<View>(R.id.action_back)
        actionBack.setDefaultThrottledClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        val actionInfo = findViewById<View>(R.id.action_info)
        actionInfo.setDefaultThrottledClickListener {
            val intent = Intent(this@SyncBackupActivity, SyncInfoActivity::class.java)
            startActivity(intent)
        }
        val actionTvUpLoad = findViewById<View>(R.id.action_tv_upload)
        actionTvUpLoad.setDefaultThrottledClickListener {
            val intent = Intent(this@SyncBackupActivity, BackUpSelectActivity::class.java)
            startActivity(intent)
        }
        val actionBackUp = findViewById<View>(R.id.action_back_up)
        actionBackUp.setDefaultThrottledClickListener {
            val st = SyncManager.connectivityChannel.uiState(this@SyncBackupActivity).value
            // A run is still requested when the only block is waiting for the network; any other
            // block reason shows a message instead.
            if (st.networkAllowed || st.blockedReason == BlockReason.WaitingNetwork) {
                // Trigger job run, but do not wait
                runSync3BackupSettingsChanged()
            } else {
                FeatureFlags.showMessage(getString(R.string.drive_network_blocked_backup))
            }
        }

        // Read before refreshBackupSettingsUi because it decides where the quota shown comes from.
        debugUnlimited = intent.getBooleanExtra(EXTRA_DEBUG_UNLIMITED, false)

        refreshBackupSettingsUi()

        cloudBackupLoader.bind()
        backupStatusChecker.bind()

        // Observe sync state, storage quota and account availability
        lifecycleScope.launch(Dispatchers.Main) {
            SyncStateCollector(this@SyncBackupActivity).collectSyncState()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            StorageQuotaCoroutine.run(this@SyncBackupActivity)
        }
        lifecycleScope.launch(Dispatchers.Main) {
            AccountUnavailableCoroutine.run(this@SyncBackupActivity)
        }
        lifecycleScope.launch(Dispatchers.Main) {
            SyncManager.connectivityChannel.stateHolder.collect { signal ->
                isCloudAccountMissing = signal != null
            }
        }

        AnalyticsLogger.logSync("backup_show")
    }

    /**
     * There are three cases. Not full and (account missing or backup active) keeps the icon
     * spinning; storage full stops it at once; otherwise it stops, but no sooner than 600 ms after
     * it started. Example: started at 1000 ms, idle state at 1200 ms, so elapsed is 200 and the
     * stop is posted 400 ms later.
     */
    fun onSyncStateChanged(state: SyncUiState) {
        val isStorageFull = state.driveStorageFull

        if (!isStorageFull && (isCloudAccountMissing || state.backup.active)) {
            // Cancel any pending "stop animation" task
            stopAnimationTask?.let {
                ivBackUpNowAction.removeCallbacks(it)
            }
            stopAnimationTask = null

            // The animator is not restarted while running, which would reset the start time and
            // make the icon jump.
            if (!backUpNowAnimator.isStarted) {
                animationStartTime = SystemClock.elapsedRealtime()
                backUpNowAnimator.start()
            }
        } else if (isStorageFull) {
            stopBackUpNowAnimation()
        } else {
            if (backUpNowAnimator.isStarted) {
                val elapsed = SystemClock.elapsedRealtime() - animationStartTime
                if (elapsed < 600) {
                    if (stopAnimationTask == null) {
                        val task = Runnable {
                            stopBackUpNowAnimation()
                        }
                        stopAnimationTask = task
                        ivBackUpNowAction.postDelayed(
                            task,
                            600 - elapsed
                        )
                    }
                } else {
                    stopBackUpNowAnimation()
                }
            }
        }

        updateBackUpNowDescription(state)
    }

    /**
     * cancel leaves the icon at whatever angle it reached, so the rotation is reset to upright.
     */
    fun stopBackUpNowAnimation() {
        backUpNowAnimator.cancel()
        animationStartTime = 0L
        ivBackUpNowAction.rotation = 0f
    }

    fun updateBackUpNowDescription(state: SyncUiState) {
        val progress = state.backup
        val isStorageFull = state.driveStorageFull
        // The first match wins: full storage beats network problems, and network problems beat
        // progress. Example: active with total 10 and done 3 gives the progress text with "3" and
        // "10". An empty message hides the line.
        val message = when {
            isStorageFull -> getString(R.string.drive_storage_full_backup_blocked)

            !state.networkAllowed -> getString(R.string.backup_no_network)
            state.blockedReason == BlockReason.WaitingNetwork || state.terminalFailure != null -> getString(R.string.backup_no_network)

            progress.active && progress.total == 0 && state.restorableDetecting ->
                getString(R.string.sync_data_info)
            progress.active && progress.total > 0 ->
                getString(R.string.backup_progress_format, progress.done.toString(), progress.total.toString())
            progress.active ->
                getString(R.string.backup_preparing)
            isCloudAccountMissing ->
                getString(R.string.sync_data_info)
            state.lastBackupAt > 0L -> {
                // The literal "%s" is replaced rather than passed as a format argument; the time
                // uses Locale.ROOT.
                getString(R.string.back_up_des).replace(
                    "%s",
                    SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(Date(state.lastBackupAt))
                )
            }
            else -> ""
        }
        tvBackUpNowDes.text = message
        tvBackUpNowDes.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Called from initData and onResume, so the settings rows follow changes made elsewhere.
     */
    fun refreshBackupSettingsUi() {
        // updateCloudBackupViews below replaces this text with the disable hint when backup is
        // off.
        tvCloudBackupDes.text = AccountCache.getInstance(this).getEmail().orEmpty()
        val isDisabled = AccountCache.getInstance(this).isDisabled()
        swCloudBackup.isSelected = isDisabled
        updateCloudBackupViews(isDisabled)
        tvBackupMethodDes.setText(
            if (AccountCache.getInstance(this).isDisabledInit()) R.string.sync_fix else R.string.sync_slow
        )
        // Initialize Back Up Now description from the current state
        val initialState = SyncManager.connectivityChannel.uiState(this).value
        updateBackUpNowDescription(initialState)
        if (debugUnlimited) {
            // Debug quota built from 0, 0 and 12 × 1024³ = 12,884,901,888 bytes; the return skips
            // the stored quota.
            updateStorageUsage(
                DriveStorageQuota(
                    0L,
                    0L,
                    12L * 1024 * 1024 * 1024
                )
            )
            return
        }
        val context = applicationContext
        val account = BackupRuntime.readAccountName(context)
        // With no account name there is no quota, and the storage views keep what they showed
        // before.
        val quota = account?.let { SyncManager.connectivityChannel.store.getQuota(context, it) }
        quota?.let { updateStorageUsage(it) }
    }

    /**
     * True means backup is on: the upload and back-up actions show, the introduction hides, and
     * the description shows the email; false shows the disable hint.
     */
    fun updateCloudBackupViews(isDisabled: Boolean) {
        findViewById<View>(R.id.action_tv_upload).visibility = if (isDisabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.action_back_up).visibility = if (isDisabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_introduction).visibility = if (!isDisabled) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cloud_backup_des).apply {
            text = if (isDisabled) AccountCache.getInstance(this@SyncBackupActivity).getEmail()
            else getString(R.string.sync_backup_disable)
        }
    }

    fun updateStorageUsage(quota: DriveStorageQuota) {
        val usage = quota.quotaUsage
        val usageText = Formatter.formatFileSize(this, usage)
        val total = quota.limit

        // A null limit or one above this threshold shows the unlimited group with usage only.
        if (total == null || total > 769658139443200L) {
            groupStorageRegular.visibility = View.GONE
            groupStorageUnlimited.visibility = View.VISIBLE
            tvStorageUsedSize.text = usageText
            pbStorage.progress = 0
        } else if (total > 0) {
            groupStorageRegular.visibility = View.VISIBLE
            groupStorageUnlimited.visibility = View.GONE

            val totalText = Formatter.formatFileSize(this, total)
            tvStorageSize.text = "$usageText/$totalText"
            // Integer division rounds down, so small use is raised to 1% to stay visible. Example:
            // usage 50 of total 10,000 gives 5,000 / 10,000 = 0, shown as 1; values over 100 are
            // clamped.
            val rawPercent = (usage * 100 / total).toInt()
            pbStorage.progress = when {
                usage <= 0L -> 0
                rawPercent < 1 -> 1
                rawPercent > 100 -> 100
                else -> rawPercent
            }
        }
    }

    /**
     * Builds a policy that backs up only when the flag is on and never restores. Network resume is
     * automatic when isDisabledInit is true and manual otherwise. The launch on IO does not wait
     * for the result.
     */
    fun runSync3BackupSettingsChanged() {
        val accountCache = AccountCache.getInstance(this)
        val isDisabled = accountCache.isDisabled()
        val policy = SyncRunPolicy(
            runBackup = isDisabled,
            runRestore = false,
            accountUnavailableTrigger = AccountState.Explicit,
            requestOrigin = RestoreTrigger.User,
            remoteReadMode = CommitMode.Full,
            networkResume = if (accountCache.isDisabledInit())
                ResumeState.ofAutomatic(ResumeLanes(isDisabled, false))
            else
                ResumeState.ofManual(ResumeLanes(isDisabled, false), false)
        )
        lifecycleScope.launch(Dispatchers.IO) {
            SyncManager.replaceRunPolicy(applicationContext, policy)
        }
    }

    /** The backup method changed: the run policy follows the new setting. */
    fun onBackupSettingsChanged() = runSync3BackupSettingsChanged()

    /** Manual backup chosen: the screen and the run policy follow the new setting. */
    fun refreshBackupState() {
        refreshBackupSettingsUi()
        runSync3BackupSettingsChanged()
    }

    fun setCloudBackupEnabled(isEnable: Boolean) {
        // The warning does not stop the change; the setting is still saved below.
        if (isEnable && !NetworkGate.isActiveNetworkAllowed(this, DriveStatus.BACKUP_UI)) {
            FeatureFlags.showMessage(getString(R.string.connet_network_open_cloud_backup))
        }
        swCloudBackup.isSelected = isEnable
        AccountCache.getInstance(this).setDisabled(isEnable)
        if (!isEnable) {
            // Turning backup off waits until SyncManager is ready, then clears both resume lanes.
            lifecycleScope.launch {
                SyncManager.awaitReady()
                SyncManager.applyNetworkResume(
                    applicationContext,
                    ResumeState(ResumeLanes.NONE, ResumeLanes.NONE)
                )
            }
        } else {
            runSync3BackupSettingsChanged()
        }
        updateCloudBackupViews(isEnable)
        AnalyticsLogger.logSync("backup_cloud_backup_click_" + if (isEnable) "open" else "close")
    }
}
