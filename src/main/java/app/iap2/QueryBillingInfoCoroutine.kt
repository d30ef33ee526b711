package app.iap2

/** Refreshes the product details and owned purchases. */
class QueryBillingInfoCoroutine(private val helper: IapHelper) {
    suspend fun run() {
        helper.queryBillingInfo()
    }
}
