package listener

/** Hears that the product details query could not run. */
interface SkuDetailsListener {
    fun onError(message: String?)
}
