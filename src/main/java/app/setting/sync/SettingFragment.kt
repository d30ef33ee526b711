/*
 * Drives the settings screen: initData looks up the views into the lateinit fields, wires
 * throttled click listeners that mostly navigate to other destinations, registers a purchase
 * listener with IapRepo and starts coroutines on the view lifecycle scope. Most of those
 * coroutines read or collect SyncManager.syncState and repaint the cloud-sync card through
 * updateDriveState, which in turn calls setCloudMailText and showLastSyncTime. onHidden and
 * onResume recompute the rate-us row from remote config. The view-touching methods rely on
 * initData having assigned the lateinit fields. The trackedView/layoutListener pair is the shared
 * state that setCloudMailText, removeLayoutListener and onDestroyView keep consistent.
 */
package app.setting.sync

import analytics.EventLogger
import app.details.menu.ActionLambda
import app.details.menu.MoreMenuDispatchHandler
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import app.config2.AppRateManager
import app.config2.ServerConfig
import app.data.AccountCache
import app.data.AppSettings
import app.iap.IapRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.language.LocaleManager
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import app.sync.SyncManager
import app.sync11.SyncUiState
import app.ui2.BaseFragment
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties

class SettingFragment : BaseFragment() {
    lateinit var appLanStringTV: AppCompatTextView
    lateinit var clGoPremium: View
    lateinit var clSubscribeManage: View
    lateinit var ivDrive: AppCompatImageView
    lateinit var tvCloudMail: AppCompatTextView
    lateinit var tvUpdateTime: AppCompatTextView
    lateinit var tvDriveLogin: View
    lateinit var ivSync: AppCompatImageView
    lateinit var lavSyncing: LottieAnimationView
    var refreshView: View? = null
    /**
     * Kept so onDestroyView can unregister the same listener instance it added.
     */
    var accountObserver: PurchaseStateListener? = null
    lateinit var ivClose: View
    lateinit var upgradeView: View
    /** The dot on the new-features row, hidden once the row was opened (MoreMenuCommandHandler). */
    val dotNewFeature: View get() = requireView().findViewById(R.id.dot_new_feature)
    /**
     * Set together with layoutListener in setCloudMailText and cleared together in
     * removeLayoutListener, so at most one layout listener is attached to the mail text.
     */
    var trackedView: AppCompatTextView? = null
    var layoutListener: AutoSizeTextListener? = null
    /**
     * Lets scheduleDriveUiUpdate skip starting a second refresh while the previous one is still
     * running.
     */
    var syncJob: Job? = null
    override fun getLayoutId() = R.layout.fragment_setting_v2

    /**
     * Reloads remote config before reading its flags. The rate-us row is managed only when
     * showRateSetting is "1" and showRate is not "0". It is hidden if a rating is cached and shown
     * otherwise. "rateus_show" is logged only when the row changes to visible, so repeated calls
     * do not log it again.
     */
    override fun onHidden(c: FragmentActivity) {
        val remote = ServerConfig.singletonProvider.getInstance().apply {
            loadRemoteConfig(c)
        }
        AnalyticsLogger.logSettings("settings_show")
        val context = activity
        if (context != null && remote.showRateSetting == "1" && remote.showRate != "0") {
            if (AppRateManager.getInstance(context.applicationContext).getRatedCached()) {
                if (findView<View>(R.id.rate_us).visibility != View.GONE) {
                    findView<View>(R.id.rate_us).visibility = View.GONE
                }
            } else {
                if (findView<View>(R.id.rate_us).visibility != View.VISIBLE) {
                    findView<View>(R.id.rate_us).visibility = View.VISIBLE
                    EventLogger.log("AppRate", "rateus_show")
                }
            }
        }
        updatePremiumVisibility()
        updateDriveState(null, logIfAutoSyncDisabled = false)
        // These impression events read the visibility just written by updatePremiumVisibility, so
        // they must stay after that call.
        if (clGoPremium.visibility == View.VISIBLE) EventLogger.log("vip_enter_setting", "vip_enter_show")
        if (clSubscribeManage.visibility == View.VISIBLE) EventLogger.log("vip_manage", "vip_manage_show")

        runIfSettingActivity()
    }

    override fun initViews(activity: FragmentActivity) {}
    override fun initData(activity: FragmentActivity) {
        appLanStringTV = findView(R.id.tvAppLanguage)

        clGoPremium = findView(R.id.clGoPremium)
        findView<AppCompatImageView>(R.id.ivPremium).apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }

        clSubscribeManage = findView(R.id.clSubscribeManage)
        // Called here because it writes both premium rows, which were assigned just above.
        updatePremiumVisibility()

        ivDrive = findView<AppCompatImageView>(R.id.ivDrive)
        tvCloudMail = findView(R.id.tvCloudMail)
        tvUpdateTime = findView(R.id.tvGGUpdateTime)
        tvDriveLogin = findView(R.id.tvDriveLogin)
        ivSync = findView<AppCompatImageView>(R.id.ivSync)
        lavSyncing = findView<LottieAnimationView>(R.id.lavSyncing).apply {
            addAnimatorListener(HideSyncIconListener(this@SettingFragment))
        }
        refreshView = findView(R.id.btnRefresh)

        ivClose = findView(R.id.ivClose)
        upgradeView = findView(R.id.viewUpgrade)
        // A null plFiav2 defaults to 47, which fails the "< 47" test, so the badge stays hidden. A
        // stored 46 with isUgRead() false shows it.
        val showUpdateBadge:Boolean = if ((AppSettings.getInstance(activity).plFiav2 ?: 47L) < 47L) {
            !AppSettings.getInstance(activity).isUgRead()
        } else {
            false
        }
        upgradeView.visibility = if (showUpdateBadge) View.VISIBLE else View.GONE
        // Every row here uses a throttle value of 600; only the refresh button in setupManualSync
        // uses 2000.
        ivClose.setThrottledClickListener(600) { (activity as? SettingActivity)?.dismiss() }
        findView<View>(R.id.adsCl).setThrottledClickListener(600) { gotoAdsPrefer() }
        findView<View>(R.id.privacy).setThrottledClickListener(600) { gotoPrivatePolicyPage() }
        findView<View>(R.id.viewLanguage).setThrottledClickListener(600) { handleLanguageClick() }
        findView<View>(R.id.back).setThrottledClickListener(600) { activity.finish() }
        findView<View>(R.id.ivShare).setThrottledClickListener(600) { handleShareAction(activity) }
        findView<View>(R.id.fileOption).setThrottledClickListener(600) {  openFileZoneActivity() }
        findView<View>(R.id.general).setThrottledClickListener(600) { gotoGeneralPage() }
        findView<View>(R.id.viewAppIcon).setThrottledClickListener(600) { handleAppIconClick() }
        findView<View>(R.id.clUpdate).setThrottledClickListener(600) { openUpdatePage() }
        findView<View>(R.id.clPremium).setThrottledClickListener(600) { onPremiumClicked() }
        tvDriveLogin.setThrottledClickListener(600) { openDriveLogin() }
        findView<View>(R.id.clSubscribeManage).setThrottledClickListener(600) { openSubscriptionManagement() }
        findView<View>(R.id.feedback).setThrottledClickListener(600, MoreMenuDispatchHandler(this, 5))
        findView<View>(R.id.translation).setThrottledClickListener(600, ActionLambda(this, 6))
        // Version name plus the optional "version" suffix from the bundled config.properties
        var versionText = ""
        // Any failure, such as a missing asset or a failed package lookup, is caught and leaves
        // versionText empty, so the version label still gets set. The suffix is appended only when
        // the properties contain a "version" key.
        try {
            val properties = Properties()
            activity.assets.open("config.properties").use { properties.load(it) }
            versionText = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName +
                    (if (properties.containsKey("version")) properties.getProperty("version") else "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        findView<AppCompatTextView>(R.id.tvVersion).text = getString(R.string.app_version_and_version_value, versionText)
        DebugPrefs.getInstance(activity)
        LocaleManager.getLanguage(activity).apply {
            appLanStringTV.text = label
        }
        // This one flag controls the language row and both of its decorative images.
        val isSubscribed = AppSettings.getInstance(activity).showLanguageOption(activity)
        findView<View>(R.id.viewLanguage).visibility = if (isSubscribed) View.VISIBLE else View.GONE
        findView<View>(R.id.ivDimPremium).visibility = if (isSubscribed) View.VISIBLE else View.GONE
        findView<View>(R.id.imageView2).visibility = if (isSubscribed) View.VISIBLE else View.GONE
        findView<View>(R.id.setting_pdf).setThrottledClickListener(600) { openPDFSettingPage() }
        // The listener is stored even when no activity is attached and registration is skipped;
        // onDestroyView only unregisters it when an activity is present.
        val observer = PurchaseStateListener(this)
        this.activity?.let { IapRepo.getInstance(it).addPurchaseTypeListener(observer) }
        accountObserver = observer
        // The rate-us click and the sync-icon dialog are wired only when a host activity exists.
        this.activity?.let { hostActivity ->
            findView<View>(R.id.rate_us).setThrottledClickListener(600) { onRateUsClicked() }
            setupAutoSync(hostActivity)
        }
        setupManualSync()
        scheduleDriveUiUpdate()
        setupSyncCard()
        // Both coroutines run on the view lifecycle scope, so they stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { collectSyncState(activity) }
        viewLifecycleOwner.lifecycleScope.launch { subscribeAccountUnavailable(this@SettingFragment) }
    }

    /**
     * When the host is a SettingActivity with isOpenSubVip set, this simulates a tap on the
     * premium row, which navigates to premiumFragment.
     */
    fun runIfSettingActivity() {
        val action: (SettingActivity) -> Unit = { settingActivity ->
            if (settingActivity.isOpenSubVip) findView<View>(R.id.clPremium).performClick()
        }
        val host = activity
        if (host != null && host is SettingActivity) {
            action(host)
        }
    }

    private fun openSubscriptionManagement() {
        findNavController().navigate(R.id.subscriptionFragment)
    }

    private fun handleLanguageClick() {
        openLanguagePage()
    }

    /**
     * Shares the app name as plain text through a system chooser with no title.
     */
    private fun handleShareAction(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name))
        startActivity(Intent.createChooser(intent, null))
    }

    private fun onPremiumClicked() {
        openPremium()
    }

    private fun openLanguagePage() {
        findNavController().navigate(R.id.languageFragment)
    }

    private fun openPremium() {
        findNavController().navigate(R.id.premiumFragment)
    }

    private fun openPDFSettingPage() {
        findNavController().navigate(R.id.pdfSettingFragment)
    }

    private fun gotoGeneralPage() {
        findNavController().navigate(R.id.generalFragment)
    }

    private fun openFileZoneActivity() {
        findNavController().navigate(R.id.fileZoneFragment)
    }

    private fun gotoAdsPrefer() {
        findNavController().navigate(R.id.adsFragment)
    }

    private fun gotoPrivatePolicyPage() {
        findNavController().navigate(R.id.privacyFragment)
    }

    private fun onRateUsClicked() {
        findNavController().navigate(R.id.rateUsFragment)
    }

    private fun handleAppIconClick() {
        findNavController().navigate(R.id.dialog_app_icon)
    }

    private fun openUpdatePage() {
        findNavController().navigate(R.id.updateFragment)
    }

    private fun openDriveLogin() {
        findNavController().navigate(R.id.booster_drive)
    }

    /**
     * Returns early when the view already has two lines, no auto-size and the drive_value_text_max
     * size, so repeated calls leave an already configured view untouched. Otherwise it turns
     * auto-size off before setting the fixed pixel size, so the size is not overridden.
     */
    fun ellipsizeTwoLines(tv: AppCompatTextView) {
        val alreadyConfigured =
            tv.maxLines == 2 &&
                    TextViewCompat.getAutoSizeTextType(tv) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE &&
                    tv.textSize == tv.resources.getDimension(R.dimen.drive_value_text_max)

        if (alreadyConfigured) {
            return
        }
        tv.apply {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.drive_value_text_max))
            isSingleLine = false
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Detaches only when both fields are set, but always clears both, so a second call does
     * nothing.
     */
    fun removeLayoutListener() {
        val tv = trackedView
        val listener = layoutListener
        if (tv != null && listener != null) {
            tv.removeOnLayoutChangeListener(listener)
        }
        trackedView = null
        layoutListener = null
    }

    /**
     * The layout listener is removed before super, while tvCloudMail is still reachable.
     * accountObserver is not cleared afterwards.
     */
    override fun onDestroyView() {
        removeLayoutListener()
        super.onDestroyView()
        accountObserver?.let {
            activity?.let { activity ->
                IapRepo.getInstance(activity).removePurchaseTypeListener(it)
            }
        }
    }

    // A signed-in mail stays on one line; other text wraps to two lines and is watched on layout
    fun setCloudMailText(text: CharSequence, generalMail: Boolean) {
        // The text is assigned first so that originalText below captures the full string as set,
        // before the listener is attached.
        tvCloudMail.text = text
        if (!generalMail) {
            // Detaching the old listener first keeps a single AutoSizeTextListener on the view.
            removeLayoutListener()
            ellipsizeTwoLines(tvCloudMail)
            val originalText = tvCloudMail.text.toString()
            val listener = AutoSizeTextListener(tvCloudMail, originalText, this)
            trackedView = tvCloudMail
            layoutListener = listener
            tvCloudMail.addOnLayoutChangeListener(listener)
        } else {
            // The signed-in branch also detaches any listener left over from the signed-out
            // layout, so switching states stops the layout watching.
            removeLayoutListener()
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvCloudMail, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            tvCloudMail.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_max)
            )
            tvCloudMail.isSingleLine = true
            tvCloudMail.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Uses stateOverride when given and the current syncState value otherwise. A non-blank
     * googleId means signed in. The sync icon is shown only while the Lottie view is not visible,
     * so the two never overlap. Only setupSyncCard passes logIfAutoSyncDisabled as true, so
     * "setting_sync2_show" is logged only from state emissions and only when the cache reports
     * disabled. The signed-out branch cancels the animation and hides both sync views.
     */
    @SuppressLint("SimpleDateFormat")
    fun updateDriveState(
        stateOverride: SyncUiState?,
        logIfAutoSyncDisabled: Boolean
    ) {
        val context = activity ?: return
        val state = stateOverride ?: SyncManager.getInstance(context).syncState.value
        val uid = state.googleId
        if (!uid.isNullOrBlank()) {
            ivDrive.setImageResource(R.drawable.ic_drive_login)
            tvDriveLogin.visibility = View.GONE
            val cache = AccountCache.getInstance(context)
            ivSync.setImageResource(R.drawable.ic_icon_v3__sync)
            if (lavSyncing.visibility != View.VISIBLE) ivSync.visibility = View.VISIBLE
            if (logIfAutoSyncDisabled && cache.isDisabled()) {
                AnalyticsLogger.logSettings("setting_sync2_show")
            }
            // A null cached email shows as an empty single-line text.
            setCloudMailText(cache.getEmail() ?: "", true)
            showLastSyncTime(context, state)
        } else {
            ivDrive.setImageResource(R.drawable.ic_drive_logout)
            tvDriveLogin.visibility = View.VISIBLE
            val login = context.getText(R.string.sync_service_title)
            setCloudMailText(login, false)
            setUpdateTime(context.getText(R.string.sync_service_not_logged_in))
            lavSyncing.cancelAnimation()
            ivSync.visibility = View.GONE
            lavSyncing.visibility = View.GONE
        }
    }

    fun showLastSyncTime(context: FragmentActivity, state: SyncUiState) {
        // Takes the later of backup and restore. For example, 5000 and 3000 give 5000. If both are
        // 0, takeIf yields null and the time row is hidden.
        val lastTime = maxOf(state.lastBackupAt, state.lastRestoredAt).takeIf { it > 0 }
        if (lastTime != null) {
            // This SimpleDateFormat uses the device's default locale and time zone.
            val formattedTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(lastTime))
            setUpdateTime(context.getString(R.string.gg_setting_sync_detail_title, formattedTime))
        } else {
            setUpdateTime(null)
        }
    }

    /**
     * For example, a subscribed user sees only the manage row. A user with a one-time purchase who
     * is not subscribed, with isSusEnabled true, sees both rows. Any exception is logged and
     * leaves the rows as they were.
     */
    fun updatePremiumVisibility() {
        try {
            (activity)?.let{ activity ->
                val isSubscribed = IapRepo.getInstance(activity).isSubscribed(true)
                val oneTime = IapRepo.getInstance(activity).isPaidPurchase()
                val susEnabled =
                    ServerConfig.singletonProvider.getInstance().isSusEnabled(activity)
                val showSub = !isSubscribed && susEnabled
                val showManage = isSubscribed || oneTime
                clGoPremium.visibility = if (showSub) View.VISIBLE else View.GONE
                clSubscribeManage.visibility = if (showManage) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.error("setupt", e)
        }
    }

    /**
     * The SyncManager is initialised and its other-device backup flag is invalidated before the
     * repaint. The isActive check skips the repaint if the view scope was cancelled during those
     * suspending calls.
     */
    private fun scheduleDriveUiUpdate() {
        if (syncJob?.isActive == true) {
            return
        }
        val appContext = requireContext().applicationContext
        syncJob = viewLifecycleOwner.lifecycleScope.launch {
            SyncManager.getInstance(appContext).ensureInitialized()
            SyncManager.getInstance(appContext).invalidateHasOtherDeviceBackup()
            if (isActive) {
                updateDriveState(null, logIfAutoSyncDisabled = false)
            }
        }
    }

    /**
     * collectLatest cancels the handler for an older state when a newer one arrives, so only the
     * latest state is painted. Each emission repaints with logging enabled.
     */
    private fun setupSyncCard() {
        viewLifecycleOwner.lifecycleScope.launch {
            SyncManager.getInstance(requireActivity()).syncState.collectLatest { state ->
                withContext(Dispatchers.Main) {
                    updateDriveState(state, logIfAutoSyncDisabled = true)
                }
            }
        }
    }

    /**
     * The state is read when the button is tapped, not when it is set up. If signed in, the tap
     * requests a full export; otherwise it opens the drive login destination.
     */
    private fun setupManualSync() {
        refreshView?.setThrottledClickListener(2000) {
            val appContext = requireContext().applicationContext
            viewLifecycleOwner.lifecycleScope.launch {
                val state = SyncManager.getInstance(appContext)
                    .syncState
                    .value
                val googleId = state.googleId
                if (!googleId.isNullOrBlank()) {
                    SyncManager.getInstance(appContext).requestFullExport()
                } else {
                    findNavController().navigate(R.id.booster_drive)
                }
            }
        }
    }

    /**
     * If signed out, the tap goes to the drive login destination. Otherwise it shows
     * DialogAutoSync in the child fragment manager, so the dialog is tied to this fragment.
     */
    private fun setupAutoSync(context: Context) {
        ivSync.setThrottledClickListener(600) {
            viewLifecycleOwner.lifecycleScope.launch {
                val state = SyncManager.getInstance(context).syncState.value
                withContext(Dispatchers.Main) {
                    if (state.googleId.isNullOrBlank()) {
                        findNavController().navigate(R.id.booster_drive)
                    } else {
                        DialogAutoSync().show(childFragmentManager, DialogAutoSync.TAG)
                    }
                }
            }
        }
    }

    /**
     * A null or empty text hides the row and leaves an empty string in it.
     */
    fun setUpdateTime(text: CharSequence?) {
        tvUpdateTime.text = text ?: ""
        tvUpdateTime.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Repeats the rate-us logic from onHidden, but uses the already loaded remote config without
     * reloading it.
     */
    override fun onResume() {
        super.onResume()
        val context = activity
        if (context != null) {
            val remote = ServerConfig.singletonProvider.getInstance()
            if (remote.showRateSetting == "1" && remote.showRate != "0") {
                if (AppRateManager.getInstance(context.applicationContext).getRatedCached()) {
                    if (findView<View>(R.id.rate_us).visibility != View.GONE) {
                        findView<View>(R.id.rate_us).visibility = View.GONE
                    }
                } else if (findView<View>(R.id.rate_us).visibility != View.VISIBLE) {
                    findView<View>(R.id.rate_us).visibility = View.VISIBLE
                    EventLogger.log("AppRate", "rateus_show")
                }
            }
        }
    }

}
