/*
 * Resumes the continuation that startBilling suspends on, using a shared BooleanRef so that only
 * the first outcome resumes it. Every callback first clears billingStarted and then disconnects;
 * clearing first is what allows disconnect to end the connection. Success resumes with the
 * ProductInfo that was passed in. Failures become IapException codes, picked by matching text in
 * the billing message. Updates that arrive after the first response only trigger a product
 * refresh.
 */
package app.iap2

import app.billing.BillingClientManager
import com.android.billingclient.api.Purchase
import iap.error.IapException
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import listener.PurchaseListener
import r4.g_2 as ProductInfo

internal class PurchaseCallback(
    private val helper: IapHelper,
    private val responded: Ref.BooleanRef,
    private val continuation: Continuation<ProductInfo>,
    private val result: ProductInfo
) : PurchaseListener {

    /**
     * The purchases argument is not inspected; success always means returning the product given to
     * startBilling.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        helper.billingStarted = false
        IapHelper.Companion.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            continuation.resumeWith(Result.Companion.success(result))
        } else {
            // A repeat update refreshes product details, unless queryBillingInfo is running and
            // will refresh them anyway.
            val needCheck = !helper.queryInProgress
            if (needCheck) {
                helper.iapState.refreshProductDetails()
            }
        }
    }

    override fun onQueryFailed(message: String?) {
        helper.billingStarted = false
        IapHelper.Companion.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            // Branches are tried in order and the first match wins: a message containing the texts
            // for both 3 and -1 yields 3036. A null message falls through to 3031 with empty text.
            when {
                message != null && message.contains(BillingClientManager.responseCodeMessage(3), false) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3036, RuntimeException(message))))
                message != null && (message.contains(BillingClientManager.responseCodeMessage(-3), false) || message.contains(BillingClientManager.responseCodeMessage(2), false)) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3037, RuntimeException(message))))
                message != null && message.contains(BillingClientManager.responseCodeMessage(-1), false) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3035, RuntimeException(message))))
                else ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3031, RuntimeException(message.orEmpty()))))
            }
        }
    }

    override fun onPurchaseFailed(message: String?) {
        helper.billingStarted = false
        IapHelper.Companion.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            // The fixed cancel and already-owned texts are checked before the response-code texts,
            // so "1 # User canceled" always maps to 3033.
            when {
                message != null && message.contains("1 # User canceled", false) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3033, RuntimeException(message))))
                message != null && message.contains("7 # Item already owned", false) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3034, RuntimeException(message))))
                message != null && message.contains(BillingClientManager.responseCodeMessage(3), false) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3036, RuntimeException(message))))
                message != null && (message.contains(BillingClientManager.responseCodeMessage(2), false) || message.contains(BillingClientManager.responseCodeMessage(-3), false)) ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3037, RuntimeException(message))))
                else ->
                    continuation.resumeWith(Result.Companion.failure(IapException(3032, RuntimeException(message.orEmpty()))))
            }
        }
    }
}
