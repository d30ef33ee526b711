package adconfig

/**
 * Reads the ad switch and reports it to the registered [Callback]. Without the ad server here the
 * switch is the local [AdConfig] value.
 */
object AdSwitchFetcher {
    interface Callback {
        fun onStatus(enabled: Boolean)
    }

    @JvmStatic
    fun fetch() {
        AdCallbacks.listener?.onStatus(AdConfig.getInstance().enabled)
    }
}
