package app.util4

import app.ui.callback.ActionCallback

/**
 * Mutable holder pairing an index with an optional callback; starts at 0 and null.
 */
class ActionState {
    var index = 0
    var listener: ActionCallback? = null
}
