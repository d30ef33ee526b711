/*
 * Callback contract with four hooks: open, an event carrying an IapException, close and reset.
 */
package app.callbacks5

import iap.error.IapException

interface Listener {
    fun onOpen()
    fun onEvent(error: IapException)
    fun onClose()
    fun onReset()
}
