package adconfig

/** The app-wide ad switch: whether the ad layer may load ads at all. */
class AdConfig {
    @Volatile
    var enabled = false

    companion object {
        private val instance = AdConfig()

        @JvmStatic
        fun getInstance(): AdConfig = instance
    }
}
