/*
 * Runs QueryBillingInfoCoroutine with the repo's helper on the IO dispatcher, suspending until it
 * finishes; any Exception is logged under a short tag instead of reaching the caller.
 */
package app.iap

import app.iap2.QueryBillingInfoCoroutine
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PurchaseFlowCoroutine(
    private val repo: IapRepo,
) {
    suspend fun run() {
        try {
            val helper = repo.helper
            withContext(Dispatchers.IO) {
                QueryBillingInfoCoroutine(helper).run()
            }
        } catch (e: Exception) {
            ErrorLogger.logError("irqsd", e)
        }
    }
}
