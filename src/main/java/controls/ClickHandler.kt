package controls

/** A control's click action, run by the merged click listeners. */
fun interface ClickHandler {
    fun handleClick()
}
