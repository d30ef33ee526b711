/*
 * A Flow that can be rebuffered with an explicit context, capacity and overflow policy;
 * bufferWithDefaults fills in EmptyCoroutineContext, capacity -3 and SUSPEND, and passes them
 * unchanged to the flow's own buffer.
 */
package app.flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface BufferedFlow<T> : Flow<T> {

    fun buffer(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): Flow<T>

    object BufferedFlowDefaults {

        fun <T> bufferWithDefaults(
            flow: BufferedFlow<T>,
            context: CoroutineContext = EmptyCoroutineContext,
            capacity: Int = -3,
            onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
        ): Flow<T> {
            return flow.buffer(context, capacity, onBufferOverflow)
        }
    }
}
