package adconfig

/** Holds the app's listener for the ad switch; setting it reports the current status at once. */
object AdCallbacks {
    @Volatile
    private var callback: AdSwitchFetcher.Callback? = null

    val listener: AdSwitchFetcher.Callback?
        get() = callback

    @JvmStatic
    fun setListener(listener: AdSwitchFetcher.Callback?) {
        callback = listener
        AdSwitchFetcher.fetch()
    }
}
