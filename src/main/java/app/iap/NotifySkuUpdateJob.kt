/*
 * Calls onSkuUpdate on every SKU update listener in the repo, synchronously.
 */
package app.iap

class NotifySkuUpdateJob(private val repo: IapRepo) {
    fun run() {
        for (listener in repo.skuUpdateListeners) {
            listener.onSkuUpdate()
        }
    }
}
