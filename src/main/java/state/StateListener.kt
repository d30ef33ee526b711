/*
 * Receives StateEvent objects, each carrying an install status.
 */
package state

interface StateListener {
    fun onStateChanged(state: StateEvent)
}
