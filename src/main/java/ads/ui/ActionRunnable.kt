package ads.ui

/** Runs [action] where a Runnable is needed (a posted timeout). */
class ActionRunnable(val action: () -> Any?, val kind: Int) : Runnable {
    override fun run() {
        action()
    }
}
