/*
 * Resumes the product-detail suspension in queryBillingInfo exactly once, guarded by the shared
 * BooleanRef, with either the product list or an IapException.
 */
package app.iap2

import iap.error.IapException
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import listener.SkuDetailsListener
import r4.g_2 as ProductInfo

internal class SkuDetailsCallback(
    private val helper: IapHelper,
    private val continuation: Continuation<List<ProductInfo>>,
    // Guards against resuming the continuation more than once.
    private val responded: Ref.BooleanRef
) : SkuDetailsListener {

    /**
     * Uses the same 3002 code as a null list. It disconnects even when the continuation was
     * already resumed.
     */
    fun failOnce(message: String?) {
        IapHelper.Companion.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            continuation.resumeWith(Result.Companion.failure(IapException(3002, RuntimeException(message.orEmpty()))))
        }
    }

    /**
     * Errors resume with 3001 after ending the connection.
     */
    override fun onError(message: String?) {
        IapHelper.Companion.disconnect(helper)
        if (!responded.element) {
            responded.element = true
            continuation.resumeWith(Result.Companion.failure(IapException(3001, RuntimeException(message.orEmpty()))))
        }
    }

    /**
     * A non-null list does not disconnect, so the connection stays open for the purchase query
     * that queryBillingInfo runs next.
     */
    fun onSkuDetails(details: List<ProductInfo>?) {
        if (!responded.element) {
            responded.element = true
            if (details != null) {
                continuation.resumeWith(Result.Companion.success(details))
            } else {
                IapHelper.Companion.disconnect(helper)
                continuation.resumeWith(Result.Companion.failure(IapException(3002, NullPointerException("list null"))))
            }
        }
    }
}
