/*
 * Hosts a five-page debug screen and runs one test action for each debug type selected. initData
 * builds five fragments and hands them to DebugPagerAdapter for a ViewPager2. It binds the tab
 * titles through TabLayoutMediator and adds a listener that moves the pager to a newly selected
 * tab. onDebugTypeSelected, the AdManagerBanner.DebugTypeListener callback, switches on the type's
 * ordinal to open dialogs, sheets, activities or toasts. Those dialogs get this activity as
 * context or supportFragmentManager as host, with null, empty or NoOpCallback handlers.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import app.ui.listener.AdjustDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.debug.ui.DebugAdDialog
import app.debug.ui.DebugInfoSheet
import app.debug.ui.DebugSettingsView
import app.debug.ui.FileSizeAdSheet
import app.debug.ui.FullScreenDebugDialog
import app.debug.ui.FullscreenDialogFragment
import app.dialog.LocationDialog
import app.dialog.PathDialog
import app.dialog.PathSaveDialog
import app.drive.dialog.ConfirmDialog
import drive.DriveSyncDialog
import app.drive.dialog.SyncLogoutDialog
import app.actions.FeatureFlags
import app.clicklisteners.CropGuideDialog
import app.clicklisteners.CropNoticeDialog
import app.clicklisteners.FileDetailsGuideDialog
import app.clicklisteners.PageIndicatorDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.EntranceCrashHandleActivity
import pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.permission.activity.StoragePermissionToSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackGPActivity
import prompt.PromptDialog
import app.config2.AppRateManager
import app.debug.settings.AdSettingsFragment
import app.ui.dialog.DebugActivityDialog
import app.ui.dialog.StorageDialog
import app.ui.dialog.StorageImportDialog
import app.sync12.HomeSyncDialog
import app.sync12.NewSyncGuideDialog
import app.sync12.OldSyncGuideDialog
import app.sync12.SyncEnableDialog
import app.sync12.SyncInfoDialog
import app.toast.ToastHelper

class DebugActivity : BaseStatusBarActivity(), AdManagerBanner.DebugTypeListener {

    /**
     * Branches on debugType.ordinal rather than on the constant, so the mapping depends on the
     * declaration order in AdManagerBanner.DebugType: inserting or reordering a constant shifts
     * every later case. Ordinals 0 to 49 are all listed, with 3, 12, 17 and 48 doing nothing, so
     * the else branch throws NoWhenBranchMatchedException only for an ordinal of 50 or more.
     */
    override fun onDebugTypeSelected(debugType: AdManagerBanner.DebugType) {
        when (debugType.ordinal) {
            0 -> {
                AppRateManager.getInstance(this).tryShowRatePrompt(this)
            }
            1 -> {
                val intent = Intent(this, DebugConvenientActivity::class.java)
                startActivity(intent)
            }
            2 -> {
                val sheet = DebugInfoSheet()
                sheet.showDialog(supportFragmentManager)
            }
            3, 12, 17, 48 -> {
                // No-op
            }
            4 -> {
                DebugPrefs.getInstance(this)
            }
            5 -> {
                DebugPrefs.getInstance(this)
            }
            6 -> {
                val userId = "1"
                val message = getString(R.string.debug_interstitial_exemption_group, userId)
                DebugPrefs.getInstance(this)
            }
            7 -> {
                val groupIds = "1, 2, 3, 4, 5"
                val message = getString(R.string.debug_interstitial_disabled_group, groupIds)
                DebugPrefs.getInstance(this)
            }
            8 -> {
                val groupId = "6"
                val message = getString(R.string.debug_high_floor_degrade_group, groupId)
                DebugPrefs.getInstance(this)
            }
            9 -> {
                val adUnit = getString(R.string.debug_ad_platform_unit)
                DebugPrefs.getInstance(this)
            }
            10 -> {
                DebugPrefs.getInstance(this)
            }
            11 -> {
                val intent = Intent(this, GuideActivity::class.java)
                startActivity(intent)
            }
            13 -> {
                // Shows the camera-disabled message directly; no camera state is checked first.
                Toast.makeText(this, R.string.common_functional_unavailable_due_camera_disabled, Toast.LENGTH_SHORT).show()
            }
            14 -> {
                Toast.makeText(this, R.string.camera_not_installed_7962, Toast.LENGTH_SHORT).show()
            }
            15 -> {
                val dialog = FileDetailsGuideDialog()
                // callback is set to null before showing, so no handler from this activity is
                // attached.
                dialog.callback = null
                dialog.showDialog(supportFragmentManager)
            }
            16 -> {
                val dialog = FullscreenDialogFragment()
                dialog.showDialog(supportFragmentManager)
            }
            18 -> {
                DebugActivityDialog(this).showDialog()
            }
            19 -> {
                val intent = Intent(this, StoragePermissionToSettingActivity::class.java)
                startActivity(intent)
            }
            20 -> {
                val dialog = AdjustDialog(this)
                // Dialogs in this switch that are opened with show() are prepared with initContent
                // first, and that order is repeated in every such case.
                dialog.initContent()
                dialog.show()
            }
            21 -> {
                val dialog = CropNoticeDialog()
                dialog.showDialog(supportFragmentManager)
            }
            22 -> {
                val dialog = LocationDialog(this, null)
                dialog.initContent()
                dialog.show()
            }
            23 -> {
                val dialog = PathDialog(this)
                dialog.initContent()
                dialog.show()
            }
            24 -> {
                val dialog = CropGuideDialog()
                // Passes an empty lambda rather than null, so the dialog gets a listener that does
                // nothing.
                dialog.listener = {}
                dialog.showDialog(supportFragmentManager)
            }
            25 -> {
                val dialog = DebugAdDialog(this)
                dialog.initContent()
                dialog.show()
            }
            26 -> {
                val intent = Intent(this, EntranceCrashHandleActivity::class.java)
                startActivity(intent)
            }
            27 -> {
                val dialog = PromptDialog(this, null)
                dialog.initContent()
                dialog.show()
            }
            28 -> {
                val dialog = FullScreenDebugDialog()
                dialog.showDialog(supportFragmentManager)
            }
            29 -> {
                FeatureFlags.show(this)
            }
            30 -> {
                val dialog = PageIndicatorDialog()
                dialog.showDialog(supportFragmentManager)
                // pageCount and progress are set after showDialog has been called: the dialog is
                // told it has 2 pages, with progress at 0 of 2.
                dialog.pageCount = 2
                dialog.setPageProgress(0, 2)
                // Posts a dismiss to the main looper 2000 ms later, so the indicator closes on its
                // own after about two seconds; the posted lambda keeps a reference to the dialog
                // until then.
                Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 2000L)
            }
            31 -> {
                val dialog = StorageDialog(this)
                dialog.initContent()
                dialog.show()
            }
            32 -> {
                val dialog = StorageImportDialog(this, 1003, null)
                dialog.initContent()
                dialog.show()
            }
            33 -> {
                val intent = Intent(this, FeedbackGPActivity::class.java)
                intent.putExtra("rfts", 1)
                intent.putExtra("ei_stars", -1)
                // Launched for a result with request code 6021, so any result comes back to this
                // activity's onActivityResult under that code.
                startActivityForResult(intent, 6021)
            }
            34 -> {
                val dialog = FileSizeAdSheet().apply {
                    // Each pair holds a label and a float built as 10 * 1024 * factor: 10 * 1024 *
                    // 10f = 102400f, 10 * 1024 * 2f = 20480f and 10 * 1024 * 0.5f = 5120f. The Int
                    // product 10240 becomes a Float once it is multiplied by the f literal.
                    this.pdfFileSizeStrings = arrayListOf(
                        Pair("100MB", 10 * 1024 * 10f),
                        Pair("20MB", 10 * 1024 * 2f),
                        Pair("5MB", 10 * 1024 * 0.5f)
                    )
                }
                // Uses show rather than showDialog; the sizes are set through apply before this
                // call.
                dialog.show(supportFragmentManager)
            }
            35 -> {
                val callback = NoOpCallback()
                // PathSaveDialog takes a PathSaveListener, so NoOpCallback fills that slot with an
                // empty onPathChange.
                val dialog = PathSaveDialog(this, callback)
                dialog.initContent()
                dialog.show()
            }
            36 -> {
                val dialog = NewSyncGuideDialog()
                dialog.owner = null
                dialog.showDialog(supportFragmentManager)
            }
            37 -> {
                val dialog = OldSyncGuideDialog()
                dialog.owner = null
                dialog.showDialog(supportFragmentManager)
            }
            38 -> {
                HomeSyncDialog(this, null).showDialog()
            }
            39 -> {
                val dialog = SyncEnableDialog(this, null)
                dialog.showDialog()
            }
            40 -> {
                val dialog = SyncInfoDialog()
                dialog.showDialog(supportFragmentManager)
            }
            41 -> {
                val dialog = ConfirmDialog(this)
                dialog.initContent()
                dialog.show()
            }
            42 -> {
                val dialog = SyncLogoutDialog(this, null)
                dialog.initContent()
                dialog.show()
            }
            43 -> {
                val dialog = DriveSyncDialog(this, null)
                dialog.initContent()
                dialog.show()
            }
            44 -> {
                // getString gets a raw resource id number, as in cases 45 and 49; if the id is
                // missing from this app's resources, getString throws Resources.NotFoundException.
                val text = getString(2131952569)
                ToastHelper.showToast(this, 2, text)
            }
            45 -> {
                val text = getString(2131952080)
                ToastHelper.showToast(this, 1, text)
            }
            46 -> {
                ToastHelper.showInfoToast(this)
            }
            47 -> {
                val dialog = DebugSettingsView(this, 2132017462)
                dialog.initContent()
                dialog.show()
            }
            49 -> {
                Toast.makeText(this, getString(2131952761), Toast.LENGTH_SHORT).show()
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_debug

    override fun initViews() {
        // No UI to initialize
    }

    /**
     * All five fragments are built up front; the adapter returns these same instances from
     * createFragment instead of creating new ones.
     */
    override fun initData() {
        // Create fragments
        val fragment1 = DebugSettingsFragment()
        val fragment2 = DebugSubscriptionFragment()
        val fragment5 = AdManagerBanner()
        val fragment3 = AdSettingsFragment()
        val fragment4 = DebugSettingsFragment2()

        // Set up ViewPager2 with adapter
        val viewPager: ViewPager2 = findViewById(R.id.view_pager)
        // The arguments follow the constructor's parameter order, so fragment3
        // (AdSettingsFragment) lands at position 2 and fragment5 (AdManagerBanner) at position 4,
        // whatever the variable numbers suggest.
        viewPager.adapter = DebugPagerAdapter(
            fragment1,
            fragment2,
            fragment3,
            fragment4,
            fragment5,
            supportFragmentManager,
            lifecycle
        )

        // Set up TabLayout with tab titles
        val tabTitles = listOf("配置", "订阅", "UI", "广告", "其他")
        // tabTitles is read by index in the mediator, one title per adapter position, so it must
        // keep at least getItemCount's 5 entries or tabTitles[position] throws.
        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        // attach() builds the tabs from the adapter and links tab and page selection; it needs the
        // adapter set on viewPager beforehand, which the lines above do.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // Sync TabLayout selection with ViewPager2 position
        var selectedPosition = 0
        // selectedPosition is captured by this listener and lives as long as it, holding the last
        // position the listener moved the pager to; it starts at 0 to match the first page.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Moves the pager only when the tab differs from the recorded position, or when
                // tab is null, in which case both values fall back to 0. Example: with
                // selectedPosition at 0, selecting tab 3 sets currentItem to 3 and records 3; a
                // later call for tab 3 does nothing.
                if (tab == null || selectedPosition != tab.position) {
                    viewPager.currentItem = tab?.position ?: 0
                    selectedPosition = tab?.position ?: 0
                }
            }
        })
    }

    // ViewPager2 adapter for all debug fragments
    class DebugPagerAdapter(
        val debugSettingsFragment: DebugSettingsFragment,
        val subscriptionFragment: DebugSubscriptionFragment,
        val adSettingsFragment: AdSettingsFragment,
        val debugSettingsFragment2: DebugSettingsFragment2,
        val adManagerBanner: AdManagerBanner,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * The count of 5 must match createFragment's cases 0 to 4; any other position throws
         * IllegalStateException.
         */
        override fun getItemCount(): Int = 5

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> debugSettingsFragment
                1 -> subscriptionFragment
                2 -> adSettingsFragment
                3 -> debugSettingsFragment2
                4 -> adManagerBanner
                else -> throw IllegalStateException("Invalid adapter position")
            }
        }
    }

    /**
     * Fills PathSaveDialog's listener slot for case 35, with an onPathChange that does nothing.
     */
    class NoOpCallback : PathSaveDialog.PathSaveListener {
        override fun onPathChange() {}
    }
}
