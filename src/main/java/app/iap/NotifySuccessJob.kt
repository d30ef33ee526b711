/*
 * Runnable that calls onClose on each purchase listener in the repo.
 */
package app.iap

class NotifySuccessJob(private val repo: IapRepo) : Runnable {
    override fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onClose()
        }
    }
}
