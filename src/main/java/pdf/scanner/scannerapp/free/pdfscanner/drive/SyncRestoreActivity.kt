/*
 * Shows two RestoreListFragment lists, restorable and restored, in one container, and switches
 * between them with hide/show transactions, alongside an auto-restore switch and a storage-clean
 * entry. initData starts UI sync, then finishes at once if the channel's uiState has no googleId;
 * otherwise it binds views, reuses fragments found by tag or adds new ones, and forces the
 * RESTORABLE tab. tabType records the visible tab so repeated taps are ignored. It also binds
 * LocalStorageFullPresenter and runs RestoreAccountUnavailableSubscriber in lifecycleScope, so
 * that collection ends with the activity.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import app.actions.EllipsizeOnLayoutListener
import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import app.actions.RestoreAccountUnavailableSubscriber
import app.drive.dialog.LocalStorageFullPresenter
import app.ads2.BaseStatusBarActivity
import app.data.AccountCache
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.view.RestoreSwitchView
import restore.RestoreListFragment
import app.sync.SyncManager
import app.sync11.Sync3AccountUnavailableSignal
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener

/**
 * Restore 页面
 *
 * 采用"两套列表 + 一套页面框架"：
 * - Restorable Files（可恢复）
 * - Restored Files（已恢复）
 *
 * 交互：
 * - 点击 Tab 切换
 */
class SyncRestoreActivity : BaseStatusBarActivity() {

    companion object {
        @JvmField
        val INITIAL_INDEX = 0

        /** The tab shown first (restorable); read by DeferredAction under this name. */
        @JvmField
        val DEFAULT_INDEX = INITIAL_INDEX
    }

    /**
     * These lateinit views are assigned only after the account guard in initData; if that guard
     * finishes the page, any later access, such as from switchTab, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var llTabRestorable: View
    private lateinit var llTabRestored: View
    private lateinit var tvTabRestorable: AppCompatTextView
    private lateinit var tvTabRestored: AppCompatTextView
    private lateinit var vUnderlineRestorable: View
    private lateinit var vUnderlineRestored: View

    internal lateinit var swAutoRestore: RestoreSwitchView

    /**
     * Nullable so initData can first reuse fragments that the FragmentManager restored under their
     * tags, and create only the ones still missing.
     */
    internal var restorableFragment: RestoreListFragment? = null
    private var restoredFragment: RestoreListFragment? = null
    /**
     * Seeded from AccountCache.isDiarEnabled in initData and then kept in step with the switch by
     * its listener.
     */
    internal var autoRestoreEnabled = false

    /** Auto restore switched on: restores what the account holds and this device lacks. */
    suspend fun startAutoRestore() {
        SyncManager.restoreOnLaunch(applicationContext)
    }

    /** Auto restore switched off: the next sync only backs up and notifies. */
    suspend fun stopAutoRestore() {
        SyncManager.syncWithDelayedNotify(applicationContext)
    }

    /**
     * Starts as RESTORABLE, the same tab initData selects first, which is why that first switchTab
     * call needs force = true to apply the tab UI.
     */
    private var tabType: RestoreListFragment.TabType = RestoreListFragment.TabType.RESTORABLE

    /**
     * Created on first access, which is the bind() call at the end of initData.
     */
    private val restoreManager by lazy {
        LocalStorageFullPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_sync_restore

    override fun initViews() {
        setStatusBarColor2(
            ResourcesCompat.getColor(resources, R.color.color_f7f7f7, null), false)
        // Only the presence of the extra is checked, not its value.
        if (null != intent.getStringExtra("extra_debug_mode")) {
            DebugPrefs.setDebugMode4ShowCrop(this)
        }
    }

    @SuppressLint("AutoSizeTextType")
    override fun initData() {
        // UI sync is started before uiState is read below.
        SyncManager.startUiSync(this)
        // 守卫：无账号态不应进入恢复页，直接 finish
        val accountId = SyncManager.connectivityChannel.uiState(this).value.googleId
        // A null or blank googleId returns before any views, fragments, listeners or the
        // subscriber are set up.
        if (accountId.isNullOrBlank()) {
            finish()
            return
        }

        // 绑定 View
        llTabRestorable = findViewById(R.id.ll_tab_restorable)
        llTabRestored = findViewById(R.id.ll_tab_restored)
        tvTabRestorable = findViewById(R.id.tv_tab_restorable)
        tvTabRestored = findViewById(R.id.tv_tab_restored)
        vUnderlineRestorable = findViewById(R.id.v_underline_restorable)
        vUnderlineRestored = findViewById(R.id.v_underline_restored)
        swAutoRestore = findViewById(R.id.sw_auto_restore)

        //change ui
        val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
        // The full title is captured before single-line and ellipsize are applied, so the layout
        // listener keeps the untruncated text.
        val originalText = tvTitle.text.toString()
        tvTitle.isSingleLine = true
        tvTitle.ellipsize = TextUtils.TruncateAt.END
        val minTextSize = tvTitle.resources.getDimensionPixelSize(R.dimen.sp9)
        val maxTextSize = tvTitle.resources.getDimensionPixelSize(R.dimen.sp26)
        // Auto-size runs in 1 px steps between the sp9 and sp26 dimensions; the unit is PX because
        // both bounds come from getDimensionPixelSize.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            tvTitle, minTextSize, maxTextSize, 1, TypedValue.COMPLEX_UNIT_PX
        )
        tvTitle.addOnLayoutChangeListener(
            EllipsizeOnLayoutListener(tvTitle, originalText)
        )
        
        // 绑定 Back 按钮
        findViewById<View>(R.id.iv_back).setDefaultThrottledClickListener {
            // Back does not call finish() directly; it hands off to the subscriber's manual
            // rebuild.
            RestoreAccountUnavailableSubscriber(
                activity = this,
            ).rebuildPageForUnavailableAccountManually()
        }

        //switch
        autoRestoreEnabled = AccountCache
            .getInstance(this)
            .isDiarEnabled()
        // The stored state is applied without animation before the listener below is attached.
        swAutoRestore.setChecked(autoRestoreEnabled, animate = false, notify = true)
        swAutoRestore.setOnCheckedChangeListener { isChecked ->
            autoRestoreEnabled = isChecked
            // Checked launches restoreOnLaunch and unchecked launches syncWithDelayedNotify, the
            // same calls made by startAutoRestore and stopAutoRestore; both run in lifecycleScope.
            if (isChecked) {
                lifecycleScope.launch {
                    SyncManager.restoreOnLaunch(applicationContext)
                }
            } else {
                lifecycleScope.launch {
                    SyncManager.syncWithDelayedNotify(applicationContext)
                }
            }
        }

        //clear
        findViewById<View>(R.id.cv_clean).setDefaultThrottledClickListener {
            // Each click builds a new presenter whose callback routes to syncWithDelayedNotify;
            // this instance is separate from the lazy restoreManager.
            LocalStorageFullPresenter(
                context = this,
                scope = lifecycleScope,
                callback = object : LocalStorageFullPresenter.Callback {
                    override suspend fun syncWithDelayedNotifyAndNotify() {
                        SyncManager.syncWithDelayedNotify(applicationContext)
                    }
                },
            ).analyzeAndMaybeShow()
        }

        // 绑定 Tabs
        llTabRestorable.setThrottledClickListener(600L) { switchTab(RestoreListFragment.TabType.RESTORABLE) }
        llTabRestored.setThrottledClickListener(600L) { switchTab(RestoreListFragment.TabType.RESTORED) }

        // 获取或创建Fragment
        if (restorableFragment == null) {
            restorableFragment = supportFragmentManager
                .findFragmentByTag("RESTORABLE") as? RestoreListFragment
        }
        if (restoredFragment == null) {
            restoredFragment = supportFragmentManager
                .findFragmentByTag("RESTORED") as? RestoreListFragment
        }

        // 添加Fragment到容器
        try {
            val transaction = supportFragmentManager.beginTransaction()

            if (restorableFragment == null) {
                restorableFragment = RestoreListFragment.newInstance(
                    tab = RestoreListFragment.TabType.RESTORABLE,
                )
                transaction.add(
                    R.id.fl_container,
                    restorableFragment!!,
                    "RESTORABLE"
                )
            }
            if (restoredFragment == null) {
                restoredFragment = RestoreListFragment.newInstance(
                    tab = RestoreListFragment.TabType.RESTORED,
                )
                transaction.add(
                    R.id.fl_container,
                    restoredFragment!!,
                    "RESTORED"
                )
            }

            // 隐藏非当前的Fragment
            restoredFragment?.let { transaction.hide(it) }

            // commitNow attaches the fragments before switchTab starts its own transaction;
            // allowing state loss avoids the IllegalStateException a commit after saved state
            // would raise, and any exception is only printed.
            transaction.commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 切换到初始Tab
        switchTab(RestoreListFragment.TabType.RESTORABLE, force = true)

        restoreManager.bind()
        // subscribe runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            RestoreAccountUnavailableSubscriber(
                activity = this@SyncRestoreActivity,
            ).subscribe()
        }

        AnalyticsLogger.logSync("restore_show")
    }

    fun finishSyncActivities(signal: Sync3AccountUnavailableSignal) {
        // The package-qualified name calls the top-level function that shares this member's name,
        // passing this page as the owner.
        pdf.scanner.scannerapp.free.pdfscanner.drive.finishSyncActivities(this, signal)
    }

    internal fun switchTab(tab: RestoreListFragment.TabType, force: Boolean = false) {
        // Repeated taps on the current tab return early; for example, at start tabType is
        // RESTORABLE, so switchTab(RESTORABLE) without force would do nothing.
        if (!force && tabType == tab) return
        tabType = tab

        // tab
        tvTabRestorable.isSelected = (tab == RestoreListFragment.TabType.RESTORABLE)
        tvTabRestored.isSelected = (tab == RestoreListFragment.TabType.RESTORED)
        // INVISIBLE rather than GONE keeps each underline's space, so the tab layout does not
        // shift.
        vUnderlineRestorable.visibility =
            if (tab == RestoreListFragment.TabType.RESTORABLE) View.VISIBLE else View.INVISIBLE
        vUnderlineRestored.visibility =
            if (tab == RestoreListFragment.TabType.RESTORED) View.VISIBLE else View.INVISIBLE

        // fragment show/hide
        try {
            // Both fragments are hidden and then only the selected one is shown, so exactly one is
            // visible whatever came before; a null fragment is skipped.
            val transaction = supportFragmentManager.beginTransaction()
            restorableFragment?.let { transaction.hide(it) }
            restoredFragment?.let { transaction.hide(it) }

            when (tab) {
                RestoreListFragment.TabType.RESTORABLE -> restorableFragment?.let {
                    transaction.show(it)
                }

                RestoreListFragment.TabType.RESTORED -> restoredFragment?.let {
                    transaction.show(it)
                }
            }
            // Unlike initData, this commit is asynchronous and runs on a later main-thread pass.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
