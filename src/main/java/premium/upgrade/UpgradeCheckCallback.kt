/*
 * Handles the purchase check that UpgradeGate.checkUpgrade starts for the main screen. With a
 * positive result in in-app mode, it clears the pending flag and applies the current offer,
 * creating a default offer when none is set. With a positive result in dialog mode, a config
 * version that differs from the stored one resets the stored display counters in both UserPrefs
 * and Prefs. It then decides whether the main activity shows the upgrade entry, records the
 * version to flag a fresh upgrade and hides the home banner.
 */
package premium.upgrade

import androidx.activity.ComponentActivity
import app.data.AppSettings
import app.language.AppPreferences
import billing.ResultListener
import device.info.Prefs
import offer.DefaultOffer
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import state.UpgradeFlags
import upgrade.UserPrefs

class UpgradeCheckCallback(
    private val owner: UpgradeGate,
    private val activity: ComponentActivity
) : ResultListener {
    override fun onResult(result: Boolean) {
        val configManager = ConfigManager.getInstance()
        configManager.ensureInitialized()
        val remoteAdsEnabled: Boolean = configManager.remoteConfig.upgradeConfig.upgradeOpenSetting.first
        // Computed before the counters are reset below, so a reset in this same call does not
        // change it.
        val canShowFullscreenAds = UpgradeGate.shouldShowUpgrade(activity)
        // owner must be a MainActivity.MainUpgradeGate; any other gate throws here, before
        // anything has changed.
        val mainGate = owner as MainActivity.MainUpgradeGate

        if (result && owner.getUpgradeHelper().isInAppMode()) {
            UpgradeFlags.pending = false
            if (owner.currentOffer == null) {
                ConfigManager.getInstance().ensureInitialized()
                // A default offer with amount 100 is created only when none exists, so an existing
                // offer is kept.
                owner.currentOffer = DefaultOffer().apply { amount = 100 }
            }
            owner.applyOffer(owner.currentOffer!!)
        }
        if (result && owner.getUpgradeHelper().isDialogMode()) {
            val hostActivity = owner.hostActivity
            if (hostActivity != null) {
                val version = owner.getUpgradeHelper().getConfigVersion()
                // The stored version defaults to 0 when absent, so a config version of 0 does not
                // trigger the reset.
                if (version != Prefs.getInstance(UserPrefs.getInstance(hostActivity).context)
                        .sharedPreferences.getInt("pi_lcac", 0)
                ) {
                    // The new version is stored first, so the reset runs once per version; each
                    // setting below is written to both the UserPrefs field and its Prefs key.
                    Prefs.putInt(Prefs.getInstance(UserPrefs.getInstance(hostActivity).context), "pi_lcac", version)
                    val limitPrefs = UserPrefs.getInstance(hostActivity)
                    limitPrefs.maxShowCount = 100000
                    Prefs.putInt(Prefs.getInstance(limitPrefs.context), "pi_udsmu", 100000)
                    UserPrefs.getInstance(hostActivity).setShowTimes(0)
                    val startPrefs = UserPrefs.getInstance(hostActivity)
                    startPrefs.showStartTime = 0
                    Prefs.putInt(Prefs.getInstance(startPrefs.context), "pi_mdstt", 0)
                    val countPrefs = UserPrefs.getInstance(hostActivity)
                    countPrefs.impressionCount = 0
                    Prefs.putInt(Prefs.getInstance(countPrefs.context), "pi_mdit", 0)
                    val offsetPrefs = UserPrefs.getInstance(hostActivity)
                    // -2 matches the default that shouldShowUpgrade uses when no offset is stored.
                    offsetPrefs.lastShownOffset = -2
                    Prefs.putInt(Prefs.getInstance(offsetPrefs.context), "pi_lmdsooat", -2)
                    UserPrefs.getInstance(hostActivity).setShowPending(false)
                }
            }
        }
        // True only in dialog mode with the remote setting on; result does not affect it.
        val isPremiumSubscriber = owner.getUpgradeHelper().isDialogMode() && remoteAdsEnabled
        val mainActivity = mainGate.mainActivity
        mainActivity.showUpgradeEntry = isPremiumSubscriber
        val settings = AppSettings.getInstance(mainActivity)
        if (isPremiumSubscriber) {
            // Fills an empty cache from the stored "ps_cuv1" value, which defaults to an empty
            // string.
            if (settings.getCachedUpgradeVersion() == null) {
                settings.setCachedUpgradeVersion(
                    AppPreferences.getInstance(settings.getAppContext()).getString(
                        "ps_cuv1",
                        ""
                    )
                )
            }
            // For example, a cached "" and config version 3 give "3", which differs, so the flag
            // is set, "3" is saved to both the cache and the prefs, and the banner is hidden; a
            // later check with version 3 skips this.
            if (settings.getCachedUpgradeVersion()!! != owner.getUpgradeHelper().getConfigVersion()
                    .toString()
            ) {
                settings.setIssutShown(true)
                val versionText = owner.getUpgradeHelper().getConfigVersion().toString()
                settings.setCachedUpgradeVersion(versionText)
                AppPreferences.putString(
                    AppPreferences.getInstance(settings.getAppContext()),
                    "ps_cuv1",
                    versionText
                )
                mainActivity.homeFragment?.hideBannerLayout()
            }
        } else {
            // Outside dialog mode or with the remote setting off, the flag is cleared and the
            // banner is hidden on every call.
            settings.setIssutShown(false)
            mainActivity.homeFragment?.hideBannerLayout()
        }
        // For example, dialog mode with the remote setting on but shouldShowUpgrade false gives
        // false.
        mainActivity.showUpgradeEntry =
            mainActivity.showUpgradeEntry && canShowFullscreenAds
    }
}
