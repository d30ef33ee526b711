package app.time

/**
 * The app's strictly increasing clock for create/edit times and generated file names: callers take
 * max(now, last + 1) and store it back in lastTimestamp (also read as lastTime / lastTimeMillis).
 */
object MonotonicClock {
    @Volatile
    @JvmStatic
    var lastTimestamp: Long = 0L

    var lastTime: Long
        get() = lastTimestamp
        set(value) { lastTimestamp = value }

    var lastTimeMillis: Long
        get() = lastTimestamp
        set(value) { lastTimestamp = value }

    /** The current time, moved past the last stamp handed out when the clock did not advance. */
    @JvmStatic
    @Synchronized
    fun nowMillis(): Long {
        var now = System.currentTimeMillis()
        if (now > lastTimestamp) {
            lastTimestamp = now
        } else {
            now = lastTimestamp + 1L
            lastTimestamp = now
        }
        return now
    }
}
