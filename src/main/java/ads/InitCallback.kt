package ads

/** Holds the screen that waits for the ad SDK's initialisation (the OCR result screen of a new scan). */
class InitCallback private constructor() {
    var host: Any? = null
        private set

    fun setListener(listener: Any?) {
        host = listener
    }

    companion object {
        private val INSTANCE = InitCallback()

        @JvmStatic
        fun instance(): InitCallback = INSTANCE
    }
}
