package logging

/**
 * Receiver of the rate dialog's results; [type] is the prompt variant that was opened.
 */
abstract class AdLog(val type: Int) {
    open fun onRated(stars: Int) {}

    open fun onDismissed() {}
}
