/*
 * Once started, this thread runs the given lambda one time on the new thread.
 */
package app.task

class ActionThread(private val task: () -> Unit) : Thread() {
    override fun run() {
        task.invoke()
    }
}
