/*
 * Hosts the settings list and acts as its NavHost. initViews registers one action per destination
 * id on the lazily built NavController. The rows of SettingFragment then reach this activity's
 * actions by those ids. Some actions open another activity and others act in place through a
 * dialog, the policy page or the rate dialog. One UpgradeHelper is checked in initData, used by
 * the update row and released in onDestroy.
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavHost
import app.ads2.BaseStatusBarActivity
import app.config2.AppRateManager
import app.setting.sync.SettingFragment
import consent.PolicyLauncher
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import androidx.appcompat.app.AlertDialog
import app.language.LanguageDialogListener
import app.language.LocaleManager
import app.theme.ThemeType
import upgrade.UpgradeHelper

/**
 * Hosts [SettingFragment]; its rows navigate by destination id to what this screen registers.
 * With "rb_iosv" set the premium row opens at once ([isOpenSubVip]).
 */
class SettingActivity : BaseStatusBarActivity(), NavHost {

    /** Told when the settings screen closes. */
    interface Listener {
        fun onSettingsClosed()
    }

    /**
     * Read from the rb_iosv extra in initViews. It is false when the extra is absent.
     */
    var isOpenSubVip = false

    /**
     * The same instance serves the whole activity life: check in initData, onUpgradeClick from the
     * update row, and release in onDestroy.
     */
    val upgradeHelper = UpgradeHelper()

    /**
     * Lazy, so the controller is built on its first read and every later read returns that same
     * controller.
     */
    override val navController: NavController by lazy { NavController(this) }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        isOpenSubVip = intent.getBooleanExtra("rb_iosv", false)
        val nav = navController
        // The PDF defaults, scan settings, premium and sync rows leave for other screens.
        // Language, privacy, rate and update act from this activity.
        nav.addDestination(R.id.pdfSettingFragment) { startActivity(Intent(this, SettingPDFActivity::class.java)) }
        nav.addDestination(R.id.generalFragment) { startActivity(Intent(this, ScanSettingsActivity::class.java)) }
        nav.addDestination(R.id.premiumFragment) { ShareSubscribeActivity.ShareSubscribeLauncher.launch(this) }
        nav.addDestination(R.id.languageFragment) { showLanguageDialog() }
        nav.addDestination(R.id.booster_drive) { startActivity(Intent(this, SyncHomeActivity::class.java)) }
        nav.addDestination(R.id.privacyFragment) {
            PolicyLauncher.openPolicy(ContextCompat.getColor(this, R.color.welcome_policy_color), this)
        }
        nav.addDestination(R.id.rateUsFragment) { AppRateManager.getInstance(this).showRateDialog(this) }
        nav.addDestination(R.id.updateFragment) { upgradeHelper.onUpgradeClick(this) }
        nav.addDestination(R.id.subscriptionFragment) {
            // Play's subscription center for this app.
            val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")
            // Without an app to handle the view intent, startActivity throws
            // ActivityNotFoundException. The catch only prints it, so the row then does nothing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only when none exists. commitNow adds it before initViews returns.
        if (supportFragmentManager.findFragmentByTag("TAB_SETTING") == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, SettingFragment(), "TAB_SETTING")
                .commitNow()
        }
    }

    override fun initData() {
        upgradeHelper.check(this)
    }

    /** The language list; a choice is stored and the app restarts in it (LanguageDialogListener). */
    fun showLanguageDialog() {
        // The rows follow ThemeType declaration order. The same list is given to the listener so a
        // clicked index maps back to its entry.
        val types = ThemeType.values().asList()
        // A stored language that is not among the entries gives -1 from indexOf, so the first row
        // is checked instead.
        var selected = types.indexOf(LocaleManager.getLanguage(this))
        if (selected == -1) selected = 0
        val items = Array(types.size) { types[it].label }
        AlertDialog.Builder(this)
            .setSingleChoiceItems(items, selected, LanguageDialogListener(types, this))
            .create()
            .show()
    }

    fun dismiss() {
        finish()
    }

    override fun onDestroy() {
        upgradeHelper.release()
        super.onDestroy()
    }

    companion object {
        /**
         * openSubVip defaults to false, so a plain start does not open the premium row.
         */
        fun start(context: Context, openSubVip: Boolean = false) {
            context.startActivity(Intent(context, SettingActivity::class.java).putExtra("rb_iosv", openSubVip))
        }
    }
}
