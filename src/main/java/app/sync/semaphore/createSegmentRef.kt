package app.sync.semaphore

/**
 * Kept as a value so segment creation can be passed around as a function.
 */
internal val createSegmentRef: (Long, SemaphoreSegment?) -> SemaphoreSegment =
    ::createSegment // (id, prev) -> Segment
