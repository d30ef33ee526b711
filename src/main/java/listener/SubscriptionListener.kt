package listener

/** Hears whether a billing feature is supported. */
interface SubscriptionListener {
    fun onResult(result: Boolean)
    fun onError(message: String?)
}
