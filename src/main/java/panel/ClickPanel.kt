package panel

/** A panel that passes a tap on its action to the callback set on it. */
open class ClickPanel {
    var callback: Callback? = null

    interface Callback {
        fun onClick()
    }
}
