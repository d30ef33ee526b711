package app.setting.sync

import app.callbacks5.SubscriptionChangeObserver

/** A purchase change updates the premium and manage-subscription rows. */
class PurchaseStateListener(private val owner: SettingFragment) : SubscriptionChangeObserver {
    override fun onSubscriptionChanged() {
        owner.activity?.runOnUiThread { owner.updatePremiumVisibility() }
    }
}
