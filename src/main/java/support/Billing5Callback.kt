/*
 * Bridges a SubscriptionListener answer into a suspended coroutine: a result resumes it with that
 * Boolean, and an error first disconnects the helper, then resumes with an IapException.
 */
package support

import app.iap2.IapHelper
import iap.error.IapException
import kotlin.coroutines.Continuation
import listener.SubscriptionListener

/** Hears whether product details (Billing 5) are supported. */
class Billing5Callback(
    private val helper: IapHelper,
    private val continuation: Continuation<Boolean>
) : SubscriptionListener {

    override fun onResult(result: Boolean) {
        continuation.resumeWith(Result.success(result))
    }

    override fun onError(message: String?) {
        IapHelper.disconnect(helper)
        // A null message becomes empty text.
        continuation.resumeWith(Result.failure(IapException(3022, RuntimeException(message.orEmpty()))))
    }
}
