package runnables

/** Runs [action] where a Runnable is needed (a posted timeout). */
class InvokeRunnable(val action: () -> Any?, val kind: Int) : Runnable {
    override fun run() {
        action()
    }
}
