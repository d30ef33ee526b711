/*
 * When the subscription status changes, this tells the settings fragment to recompute which
 * premium views it shows.
 */
package app.setting.sync

import app.callbacks5.SubscriptionChangeObserver

class RefreshCallback(private val fragment : SettingFragment) : SubscriptionChangeObserver {

    override fun onSubscriptionChanged() {

        fragment.updatePremiumVisibility()

    }

}
