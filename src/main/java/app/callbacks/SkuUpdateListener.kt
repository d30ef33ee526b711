package app.callbacks

/** Told when the product details (prices, offers) have been refreshed. */
interface SkuUpdateListener {
    fun onSkuUpdate()
}
