package app.iap

class NotifyAlreadyExistJob(private val repo: IapRepo) {
    fun run() {
        for (listener in repo.purchaseListeners) {
            listener.onPurchaseAlreadyExist()
        }
    }
}
