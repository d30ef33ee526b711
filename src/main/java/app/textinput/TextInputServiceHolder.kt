/*
 * Keeps the PlatformTextInputService passed in as a read-only property.
 */
package app.textinput

import java.util.concurrent.atomic.AtomicReference

class TextInputServiceHolder(val service: PlatformTextInputService) {
    init {
        // Created and not kept
        AtomicReference<Any?>(null)
    }
}
