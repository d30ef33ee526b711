package logging

import app.log.ErrorLogger

/** Logs a caught error under a short tag. */
object CrashLogger {
    @JvmStatic
    fun log(tag: String, error: Throwable) = ErrorLogger.logError(tag, error)
}
