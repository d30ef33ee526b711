/*
 * A flow collector that drops each emitted value and returns at once.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

object NoOpFlowCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = Unit
}
