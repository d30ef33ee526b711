package app.callbacks5

import iap.error.IapException

/**
 * Only onOpen and onEvent get no-op bodies, so implementers still need onClose and onReset.
 */
interface DefaultListener : Listener {
    override fun onOpen() {
        // Default no-op implementation
    }

    override fun onEvent(error: IapException) {
        // Default no-op implementation
    }
}
