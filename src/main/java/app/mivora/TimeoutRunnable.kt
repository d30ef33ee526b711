/*
 * Delayed main-thread check that, unless the task already stopped, records that progress UI
 * appeared and calls onStart.
 */
package app.mivora

import kotlin.jvm.internal.Ref

class TimeoutRunnable(
    private val taskStopped: Ref.BooleanRef,
    private val showDialog: Ref.BooleanRef,
    private val callback: TaskListener?
) : Runnable {
    override fun run() {
        if(!taskStopped.element){
            showDialog.element = true
            callback?.onStart()
        }
    }
}
