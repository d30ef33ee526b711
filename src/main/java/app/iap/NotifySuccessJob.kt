package app.iap

class NotifySuccessJob(private val repo: IapRepo) {
    fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onPurchaseSuccess()
        }
    }
}
