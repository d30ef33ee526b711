/*
 * A subscription-change observer whose onSubscriptionChanged callback does nothing.
 */
package app.melbeno.sync

import app.callbacks5.SubscriptionChangeObserver

class NoOpCallback : SubscriptionChangeObserver {
    override fun onSubscriptionChanged() {
    }
}
