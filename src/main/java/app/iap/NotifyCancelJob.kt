/*
 * Runnable that calls onOpen on each repo purchase listener, in order.
 */
package app.iap

class NotifyCancelJob(private val repo: IapRepo) : Runnable {
    override fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onOpen()
        }
    }
}
