/*
 * Hands the given IapException to onEvent of each repo purchase listener, in order.
 */
package app.iap

import iap.error.IapException

class NotifyErrorJob(private val repo: IapRepo, private val error: IapException) {
    fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onEvent(error)
        }
    }
}
