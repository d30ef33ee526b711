/*
 * Declares an engine that is both a coroutine scope and closeable. Its default helper runs each
 * request on the engine scope in a job linked to the request's execution job and to the caller's
 * job, and rejects the call if the engine is closed.
 */
package engine

import client.Client
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import request.RequestData
import java.io.Closeable

interface Closeable2 : CoroutineScope, Closeable {
	fun supportedCapabilities(): Set<EngineCapability<*>>;
	fun install(client: Client);
	suspend fun execute(requestData: RequestData): Any;

	// Runs the request on the engine scope inside a job tied to the request and the caller.
	@OptIn(InternalCoroutinesApi::class)
	suspend fun executeWithinCallContext(requestData: RequestData): Any {
		// Because callJob is a child of executionJob, cancelling that job cancels the call.
		val callJob = Job(requestData.executionJob);
		val callContext = coroutineContext + callJob + callContextTag;
		val parentJob = currentCoroutineContext()[Job];
		if (parentJob != null) {
			// onCancelling cancels the call as soon as the caller starts cancelling, and
			// invokeImmediately also covers a caller that is already cancelled.
			val handle = parentJob.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
				if (cause != null) callJob.cancel();
			};
			// Disposing removes the handler from the parent once the call ends.
			callJob.invokeOnCompletion { handle.dispose() };
		}
		return async(callContext + CallContextElement(callContext)) {
			val engineJob = this@Closeable2.coroutineContext[Job];
			if (engineJob == null || !engineJob.isActive) {
				throw ClosedClientException("Client already closed");
			}
			execute(requestData)
		}.await();
	}
}
