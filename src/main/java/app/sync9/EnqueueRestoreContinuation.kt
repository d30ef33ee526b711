/*
 * Saves the suspended state of enqueueRestoreContinuation, with a ContinuationRequest slot
 * alongside label and mutex. Each resumption records the result and re-enters that method with
 * null as its first argument and this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync9

import app.sync.semaphore.DriveLogger
import requests.ContinuationRequest
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of [Sync3RunController.enqueueRestoreContinuation].
 */
internal class EnqueueRestoreContinuation(@JvmField val controller: Sync3RunController, completion: ContinuationImpl) :
    ContinuationImpl(completion) {
    @JvmField
    var request: ContinuationRequest? = null

    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label: Int = 0

    @JvmField
    var mutex: DriveLogger? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit tells the method to reuse this saved state.
        this.label = this.label or -2147483648
        return controller.enqueueRestoreContinuation(null, this)
    }
}
