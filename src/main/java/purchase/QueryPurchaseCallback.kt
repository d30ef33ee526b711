package purchase

import app.iap2.IapHelper
import com.android.billingclient.api.Purchase
import iap.error.IapException
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Ends the owned-purchases query of [IapHelper.queryBillingInfo]: the success path resumes
 * [continuation] directly with the list, the error paths fail it once.
 */
class QueryPurchaseCallback(
    private val helper: IapHelper,
    @JvmField val continuation: Continuation<List<Purchase>>,
    private val responded: Ref.BooleanRef
) {
    fun onInitError(message: String?) {
        fail(3011, message)
    }

    fun onQueryError(message: String?) {
        fail(3012, message)
    }

    private fun fail(code: Int, message: String?) {
        IapHelper.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            continuation.resumeWith(Result.failure(IapException(code, RuntimeException(message.orEmpty()))))
        }
    }
}
