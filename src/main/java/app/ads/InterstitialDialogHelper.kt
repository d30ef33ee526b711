package app.ads

/** Holds the screen that a full-screen ad dialog returns to. */
class InterstitialDialogHelper private constructor() {
    var host: Any? = null
        private set

    fun setListener(listener: Any?) {
        host = listener
    }

    companion object {
        private val INSTANCE = InterstitialDialogHelper()

        @JvmStatic
        fun instance(): InterstitialDialogHelper = INSTANCE
    }
}
