package app.callbacks5

/** Told when the purchase type (premium, remove ads, none) changes. */
interface SubscriptionChangeObserver {
    fun onSubscriptionChanged()
}
