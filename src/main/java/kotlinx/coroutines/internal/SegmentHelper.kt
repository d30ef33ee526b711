/*
 * Rejects the CLOSED marker with IllegalStateException, otherwise casts the value to Segment.
 */
package kotlinx.coroutines.internal

object SegmentHelper {
    @Suppress("unchecked_cast")
    fun segmentOf(s: Any?): Segment<*> {
        check(!s.isClosed()) { "Does not contain segment" }
        return s as Segment<*>
    }

    fun Any?.isClosed(): Boolean =
        this === LegacyAbsenceValue.CLOSED
}
