/*
 * Runnable that calls onReset on every purchase listener in the repo.
 */
package app.iap

class NotifyAlreadyExistJob(private val repo: IapRepo) : Runnable {
    override fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onReset()
        }
    }
}
