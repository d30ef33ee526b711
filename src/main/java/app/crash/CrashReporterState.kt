package app.crash

/**
 * State management for crash reporter.
 * Holds singleton crash handler instance and initialization flag.
 */
object CrashReporterState {
    var initialized: Boolean = false
    /**
     * Null until assigned; nothing here keeps it in step with initialized.
     */
    var crashHandler: CrashHandler? = null
}
