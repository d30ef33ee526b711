package app.crash

import app.log.ErrorLogger
import kotlin.system.exitProcess

/**
 * Custom uncaught exception handler.
 * Intercepts UnsatisfiedLinkError to log it and notify cleanup listeners;
 * other errors go to the original default handler, or terminate the process.
 */
class CrashHandler : Thread.UncaughtExceptionHandler {

    /** Original system default handler */
    val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /** Registered cleanup listeners */
    val cleanupListeners: ArrayList<CrashCleanupListener> = ArrayList()

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            when (ex) {
                is UnsatisfiedLinkError -> {
                    ErrorLogger.logError("cueuex", ex)

                    // Notify all cleanup listeners
                    for (listener in cleanupListeners) {
                        listener.onCrashCleanup()
                    }
                }
                else -> {
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, ex)
                    } else {
                        exitProcess(1)
                    }
                }
            }
        } catch (e: Exception) {
            // Reached if logging, a listener or the default handler throws an Exception; the
            // original ex is then passed on. Errors thrown there are not caught.
            ErrorLogger.logError("unlsuecece", e)

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex)
            } else {
                exitProcess(1)
            }
        }
    }
}
