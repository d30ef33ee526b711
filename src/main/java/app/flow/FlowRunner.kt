/*
 * Builds a FlowRunnerBlock from transform, collector and flows, wraps the caller's continuation in
 * a ChildCoroutine on the same context, and passes both to A4.a_2.f.
 */
package app.flow

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

object FlowRunner {
    suspend fun runCoroutine(transform: Function3<*, *, *, *>, collector: FlowCollector<*>, flows: Array<Flow<*>>) {
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            val block = FlowRunnerBlock(transform, collector, null, flows)
            val coroutine = ChildCoroutine(continuation, continuation.context)
            A4.a_2.f(coroutine, true, coroutine, block)
        }
    }
}
