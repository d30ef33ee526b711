/*
 * Holds a mutable index and an untyped listener reference.
 */
package app.util4

class ActionState {
    var index = 0
    var listener: Any? = null
}
