package app.iap

class NotifyCancelJob(private val repo: IapRepo) {
    fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onPurchaseCancel()
        }
    }
}
