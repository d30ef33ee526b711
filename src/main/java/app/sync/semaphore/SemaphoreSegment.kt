/*
 * One segment of a semaphore's slot queue; it passes id, prev and pointers to Segment and holds
 * SEGMENT_SIZE atomic slots.
 */
package app.sync.semaphore

import app.sync.internal.Segment
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

internal class SemaphoreSegment(
    id: Long,
    prev: SemaphoreSegment?,
    pointers: Int
) : Segment<SemaphoreSegment>(id, prev, pointers) {
    val slots = AtomicReferenceArray<Any?>(SEGMENT_SIZE)

    /**
     * size equals the slot array's length, so any index below size is valid in slots.
     */
    override val size: Int get() = SEGMENT_SIZE

    /**
     * Marks a cancelled waiter's slot with CANCELLED, then reports one more cleaned slot to
     * Segment.
     */
    override fun onCancellation(index: Int, context: CoroutineContext) {
        slots[index] = CANCELLED
        onSlotCleaned()
    }

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
