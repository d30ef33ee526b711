package state

/** Whether the filter screen is in the foreground. */
object FilterPageState {
    @JvmField
    var isVisible = false
}
