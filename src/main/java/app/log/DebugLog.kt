/*
 * Holds the logging switch, and debugPrint discards every message.
 */
package app.log

public object DebugLog {
    var isEnabled = false

    @JvmStatic
    public fun debugPrint(msg: String) {
        // Messages are discarded.
    }
}
