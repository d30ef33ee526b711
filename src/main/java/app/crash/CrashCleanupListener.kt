package app.crash

/**
 * Callback interface for crash cleanup actions.
 * Notified by [CrashHandler] when an UnsatisfiedLinkError goes uncaught.
 */
interface CrashCleanupListener {

    /** Called when an UnsatisfiedLinkError reaches the crash handler, for performing cleanup actions */
    fun onCrashCleanup()
}
