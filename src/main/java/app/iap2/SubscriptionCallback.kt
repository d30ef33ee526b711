/*
 * Resumes the subscription-support check with its boolean answer, or disconnects and fails with
 * 3021.
 */
package app.iap2

import iap.error.IapException
import kotlin.coroutines.Continuation
import listener.SubscriptionListener

internal class SubscriptionCallback(
    private val helper: IapHelper,
    private val continuation: Continuation<Boolean>
) : SubscriptionListener {

    override fun onResult(result: Boolean) {
        continuation.resumeWith(Result.Companion.success(result))
    }

    override fun onError(message: String?) {
        IapHelper.Companion.disconnect(helper)
        continuation.resumeWith(Result.Companion.failure(IapException(3021, RuntimeException(message.orEmpty()))))
    }
}
