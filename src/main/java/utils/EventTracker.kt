package utils

import analytics.EventLogger

/** Event logging under a single event name. */
object EventTracker {
    @JvmStatic
    fun logEvent(name: String) = EventLogger.logSimpleEvent(name)

    @JvmStatic
    fun log(category: String, action: String) = EventLogger.logEvent(category, action)
}
