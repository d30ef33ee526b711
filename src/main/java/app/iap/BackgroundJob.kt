package app.iap

/** The background refresh of product details and purchases. */
class BackgroundJob(private val repo: IapRepo) {
    suspend fun run() {
        PurchaseFlowCoroutine(repo).run()
    }
}
